/*
 * Shows a list of scene modes and returns the chosen one to the activity that started it for a
 * result. initList builds the rows from a fixed first entry, the names saved in the
 * "scene_mode_set" preferences, and a fixed last entry. initView binds those rows through
 * ListAdapter, which highlights the selected row and lets middle rows be swiped open to reveal a
 * delete button. A tap on a row, on its edit button, or on the scene_mode header ends the activity
 * with result code FROM_SCENE and the extras "mode" and "positon". The sets field tracks which
 * swipe rows are open, so that opening one row or starting a scroll closes the others.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SceneModeActivity extends Activity {
	/**
	 * These are the row labels in display order: R.string.common first, then the saved names, then
	 * R.string.custom last. The adapter and every click handler index into this list by position.
	 */
	private List<String> list = new ArrayList<String>(15);
	private SharedPreferences preferences;
	private SharedPreferences preferencesset;
	private SharedPreferences.Editor editor;
	/**
	 * Holds the saved mode names. initList and the delete handler both write it back to the
	 * "mode_set" preference after changing it, so the two stay in step.
	 */
	private Set<String> data = new HashSet<String>();
	/**
	 * Holds the swipe rows that are currently open; MyOnSlipStatusListener and the scroll listener
	 * add rows to it and remove them.
	 */
	private Set<SwipeListLayout> sets = new HashSet<>();
	private final static int FROM_SCENE = 2;
	private ListAdapter listAdapter;
	private SharedPreferences.Editor editor_set;
	private boolean getCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_scene);
		// initList fills list before initView attaches the adapter that reads from it.
		initList();
		initView();

	}

    @Override
	protected void onResume() {
        super.onResume();
        // This runs after onCreate, so listAdapter already exists; the launching intent's
        // selection is applied again on every resume.
        Intent intent = getIntent();
        // Reads the preselected row from the extra "positon", the key SettingActivity puts it under
        // and the results below use, and falls back to row 0.
        int positon = intent.getIntExtra("positon",0);
        listAdapter.setSelectedItem(positon);
    }

    private void initView() {
		ListView lv_main = (ListView) findViewById(R.id.lv_main);
		listAdapter = new ListAdapter();
		lv_main.setAdapter(listAdapter);
		lv_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Single selection
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("velronor get click");
				// The selection is stored before finish, so getCheckedID matches the row that was
				// returned.
				listAdapter.setSelectedItem(position);
				String mode = list.get(position);
				Intent intent = new Intent();
                intent.putExtra("mode",mode);
				intent.putExtra("positon", position);
				// A row tap returns result code FROM_SCENE (2), not RESULT_OK, with the mode and
				// position.
				setResult(FROM_SCENE,intent);
				finish();
			}

		});
		lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// When a finger scroll starts, each open swipe row is closed with animation
					// and dropped from sets.
					if (sets.size() > 0) {
						for (SwipeListLayout s : sets) {
							s.setStatus(SwipeListLayout.Status.Close, true);
							sets.remove(s);
						}
					}
					break;
				}
			}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

		ImageButton back = (ImageButton)findViewById(R.id.imgLogo);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView setTV = (TextView) findViewById(R.id.scene_mode);
		setTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This returns the row highlighted by onResume, a row tap or a delete shift, so
				// the header confirms the current selection without a new tap.
				int position = listAdapter.getCheckedID();
				String mode = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("mode", mode);
                intent.putExtra("positon", position);
				setResult(FROM_SCENE, intent);
				finish();
			}
		});

	}

	/**
	 * Builds list as common, then the saved names, then custom. With two saved names that gives
	 * four rows, at positions 0 to 3.
	 */
	private void initList() {
		list.add(getResources().getString(R.string.common));
		// Load stored data
		preferencesset = getSharedPreferences("scene_mode_set", MODE_PRIVATE);
		preferences = getSharedPreferences("scene_mode", MODE_PRIVATE);
		// A copy: the set that getStringSet returns must not be changed.
		data = new HashSet<String>(preferencesset.getStringSet("mode_set", data));
		this.editor = preferences.edit();
		editor_set = preferencesset.edit();
		// A saved "mode" value is merged into the set, the set is written back, and "mode" is
		// removed, so a deleted name stays deleted. Rows follow HashSet order, which is not stable.
		String mode = preferences.getString("mode", null);
		if (mode != null) {
			data.add(mode);
			editor_set.putStringSet("mode_set", data);
			editor_set.commit();
			editor.remove("mode");
			editor.commit();
		}
		Iterator<String> it = data.iterator();
		while (it.hasNext()) {
			String str = it.next();
			list.add(str);
		}
		list.add(getResources().getString(R.string.custom));

	}

	/**
	 * Adapter over list. selectedItem is the highlighted row; it starts at -1 and onResume
	 * replaces it.
	 */
	class ListAdapter extends BaseAdapter {
		private int selectedItem = -1;

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public int getCheckedID() {
			return selectedItem;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row view reuses the ViewHolder from its tag, so the child views are
			// looked up only once per inflated view.
			if (convertView == null) {
				convertView = LayoutInflater.from(SceneModeActivity.this)
						.inflate(R.layout.slip_list_item, null);
				holder = new ViewHolder();
				holder.sll_main = (SwipeListLayout) convertView
						.findViewById(R.id.sll_main);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.editor = (TextView) convertView
						.findViewById(R.id.tv_editor);
				holder.delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.img = (ImageView) convertView.findViewById(R.id.image_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(list.get(position));
			// The icon is set again on every bind, so a recycled view never keeps the previous
			// row's highlight.
			if (position == selectedItem) {
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.item_clicked));
			} else {
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.next));
			}
			// The first and last rows hide the delete button, so only saved names can be removed.
			// For example, with four rows only positions 1 and 2 show it.
			if (position == 0 || position == list.size() - 1)
				holder.delete.setVisibility(View.GONE);
			else
				holder.delete.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so it always refers to this row's own
			// swipe layout.
			holder.sll_main
					.setOnSwipeStatusListener(new MyOnSlipStatusListener(
							holder.sll_main));
			// The edit button returns the same extras as a row tap but leaves selectedItem
			// unchanged.
			holder.editor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mode = list.get(position);
					Intent intent = new Intent();
					intent.putExtra("mode",mode);
                    intent.putExtra("positon",position);
					setResult(FROM_SCENE,intent);
					finish();
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the mode from the saved set and commits that change before removing
					// the row. The position was captured when the row was bound. A highlighted row
					// below it moves up one, and the caller is told where it now is.
					data.remove(list.get(position));
					editor_set.putStringSet("mode_set", data);
					editor_set.commit();
					list.remove(position);
					if (position < selectedItem)
						selectedItem--;
					setResult(FROM_SCENE, new Intent().putExtra("positon", selectedItem));
					notifyDataSetChanged();

				}
			});
			return convertView;
		}
	}

	/**
	 * Keeps sets holding only the row that was opened last, and removes a row from sets when it
	 * closes.
	 */
	class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

		private SwipeListLayout slipListLayout;

		public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
			super();
			this.slipListLayout = slipListLayout;
		}

		@Override
		public void onStatusChanged(SwipeListLayout.Status status) {

			// Opening a row first closes and forgets any other open row, then records this one.
			if (status == SwipeListLayout.Status.Open) {
				// Close any other open item
				if (sets.size() > 0) {
					for (SwipeListLayout s : sets) {
						s.setStatus(SwipeListLayout.Status.Close, true);
						sets.remove(s);
					}
				}
				sets.add(slipListLayout);
			} else {
				// Any status other than Open removes this row from the tracked set.
				if (sets.contains(slipListLayout))
					sets.remove(slipListLayout);
			}
		}

		@Override
		public void onStartCloseAnimation() {

		}

		@Override
		public void onStartOpenAnimation() {

		}

        @Override
        public void onInterceptTouchEvent() {

        }
    }

	/**
	 * Caches one row's child views in its tag, which lets getView skip findViewById on recycled
	 * views.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView editor;
		public TextView delete;
		public ImageView img;
		public SwipeListLayout sll_main;
	}

}
