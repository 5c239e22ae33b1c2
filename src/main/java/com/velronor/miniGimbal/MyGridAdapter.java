package com.velronor.miniGimbal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import java.util.List;

/** Adapter of the main screen's mode grid, each item its icon and label. */
public class MyGridAdapter extends BaseAdapter {

	private final Context context;
	private final int layoutId;
	private final List<MyGridDTO> list;

	public MyGridAdapter(Context context, int layoutId, List<MyGridDTO> list) {
		this.context = context;
		this.layoutId = layoutId;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		MyGridDTO item = list.get(position);
		((ImageView) convertView.findViewById(R.id.img_grid)).setImageResource(item.getImageId());
		((TextView) convertView.findViewById(R.id.txt_grid)).setText(item.getName());
		return convertView;
	}
}
