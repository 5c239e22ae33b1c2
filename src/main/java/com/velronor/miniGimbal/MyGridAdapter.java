/*
 * Fills each grid cell from one MyGridDTO. It reuses the recycled cell view when the grid offers
 * one and inflates the given layout otherwise.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import java.util.List;

/** Adapter of the main screen's mode grid, each item its icon and label. */
public class MyGridAdapter extends ArrayAdapter<MyGridDTO> {

	private final int layoutId;

	public MyGridAdapter(Context context, int layoutId, List<MyGridDTO> list) {
		super(context, layoutId, list);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view is inflated against parent so it gets that parent's layout params, but it
			// is not attached because the AdapterView adds the returned view itself. The layout
			// must contain img_grid and txt_grid.
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		MyGridDTO item = getItem(position);
		((ImageView) convertView.findViewById(R.id.img_grid)).setImageResource(item.getImageId());
		((TextView) convertView.findViewById(R.id.txt_grid)).setText(item.getName());
		return convertView;
	}
}
