/*
 * Lets the user reorder, add and remove the library tabs, and stores the result as preferences.
 * setAdapter turns the saved semicolon-separated index string into tab labels in names, which
 * backs the drag-sort list. The drop and remove listeners and the add dialog edit names in place.
 * save maps each label back to its index through getIndexOfTab, then writes the count and the
 * joined string. Saving runs from the save button and on back; the exit broadcast receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.evnelio.app.mp3cscp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.evnelio.app.mp3cscp.helperclass.MusicUtilities;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.UserSavedData;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class TabOrderActivity extends ListActivity implements
		View.OnClickListener {
	private SimpleTabOrderAdapter adapter;
	private Context mContext;
	private int taborder[];
	private String[] tabText;
	private Button save, add, reset;
	/**
	 * Labels in display order; the adapter, the drop and remove listeners and the add dialog all
	 * share this list, so each edit must be followed by notifyDataSetChanged to reach the screen.
	 */
	private ArrayList<String> names ;
	public TabOrderActivity() {
		mContext = this;
		taborder = null;
		names = new ArrayList<String>();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayerUtils.prepareActivity(this);
		if(UserSavedData.getBooleanPrefs(getApplicationContext(), getString(R.string.player_fullscreen_key), false))
		{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.media_activity_tabs_config);
		setTitle(R.string.settings_tabs);
		// getActionBar is only called above API 10, since the action bar exists from API 11.
		if (Build.VERSION.SDK_INT > 10) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.drw_np));
			getActionBar().setIcon(R.drawable.ic_settings_lookandfeel_tabs);
		}
		initViews();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.evnelio.app.mp3cscp.exit");
		// Any broadcast with this action finishes the screen without saving.
		registerReceiver(exitReceiver, iFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (exitReceiver != null)
				unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initViews() {
		// A label's position here is the tab's stored index, so setAdapter (index to label) and
		// getIndexOfTab (label to index) both depend on this order.
		tabText = new String[6];
		tabText[0] = getString(R.string.tab_artist);
		tabText[1] = getString(R.string.tab_album);
		tabText[2] = getString(R.string.tab_songs);
		tabText[3] = getString(R.string.tab_browser);
		tabText[4] = getString(R.string.tab_genre);
		tabText[5] = getString(R.string.tab_playlist);

		add = findViewById(R.id.add);
		save = findViewById(R.id.save);
		reset = findViewById(R.id.reset);

		Typeface tf = MusicUtilities.getTextTypeface(this);
		add.setTypeface(tf);
		save.setTypeface(tf);
		reset.setTypeface(tf);

		save.setOnClickListener(this);
		reset.setOnClickListener(this);
		add.setOnClickListener(this);

		((DragSortListView) findViewById(android.R.id.list))
				.setDropListener(onDrop);
		((DragSortListView) findViewById(android.R.id.list))
				.setRemoveListener(onRemove);

		// Must run after tabText is filled, because parsing turns each stored index into a label
		// from it.
		setAdapter();
	}
	private void setAdapter() {
		// Clearing first lets reset call this again and rebuild the list instead of appending to
		// it.
		if (!names.isEmpty()) {
			names.clear();
		}
		final int tabCount = UserSavedData.getIntPrefs(getApplicationContext(),getString(R.string.no_of_tabs_key), 6);
		taborder = new int[tabCount];
		int index;
		String order = UserSavedData.getStringPrefs(getApplicationContext(),getString(R.string.tabs_order_key), "0;1;2;3;4;5");
		// Example: count 3 and order "2;0;5" give indexes 2, 0, 5. The string shrinks to "0;5",
		// then "5", and the last pass finds no separator and parses the whole remainder.
		for (int i = 0; i < tabCount; i++) {
			index = order.indexOf(";");
			if (index == -1) {
				taborder[i] = Integer.parseInt(order);
				names.add(tabText[Integer.parseInt(order)]);
			} else {
				taborder[i] = Integer.parseInt(order.substring(0, index));
				names.add(tabText[Integer.parseInt(order.substring(0, index))]);
			}
			// When index is -1 this keeps the whole string, so if the stored count is larger than
			// the number of entries, the last index is read again on each extra pass.
			order = order.substring(index + 1, order.length());
		}


		adapter = new SimpleTabOrderAdapter(this, R.layout.tabs_order_list_row,
				R.id.title, names);
		getListView().setAdapter(adapter);
	}
	@Override
	public void onBackPressed() {
		save();
		super.onBackPressed();
	}
	private void save() {
		// The list view count matches names, so it is the number of tabs shown after any drags,
		// adds or removes.
		final int count = getListView().getCount();
		UserSavedData.setIntPrefs(getApplicationContext(),getString(R.string.no_of_tabs_key), count);
		final StringBuilder builder = new StringBuilder();
		String text;
		int order;
		for (int i = 0; i < count; i++) {
			text = adapter.getItem(i);
			// Every label in names comes from tabText, so each lookup yields an index from 0 to 5.
			order = getIndexOfTab(text);
			builder.append(order);
			if (i < count - 1) {
				builder.append(";");
			}
		}
		UserSavedData.setBooleanPrefs(getApplicationContext(), "tab_config_change", true);
		UserSavedData.setStringPrefs(getApplicationContext(),getString(R.string.tabs_order_key), builder.toString());
		Toast.makeText(mContext, getString(R.string.add_tabs_done), Toast.LENGTH_SHORT).show();
	}
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			final String fromTab = names.get(from);
			// Inserting before removing shifts positions. Example: [A,B,C,D] with from 0, to 2
			// adds A at 3 to give [A,B,C,A,D], then removes index 0 to give [B,C,A,D].
			names.add(from > to ? to : to + 1, fromTab);
			names.remove(from > to ? from + 1 : from);
			adapter.notifyDataSetChanged();
		}
	};
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.evnelio.app.mp3cscp.exit")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Ignores removal of the last remaining tab, so at least one tab is always saved.
			if (getListView().getCount() != 1) {
				names.remove(which);
				adapter.notifyDataSetChanged();
			}
		}
	};
	private class SimpleTabOrderAdapter extends ArrayAdapter<String> {
		public SimpleTabOrderAdapter(Context context, int layout,
				int viewResId, List<String> objects) {
			super(context, layout, viewResId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Hides the remove control when one row is left, which matches the guard in onRemove.
			if (getCount() == 1) {
				v.findViewById(R.id.remove).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.remove).setVisibility(View.VISIBLE);
			}
			return v;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		case R.id.add:
			// The dialog offers all six labels; picking one that is already listed only shows a
			// toast.
			final String[] items = tabText;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.add_tabs));
			builder.setIcon(R.drawable.ic_settings_lookandfeel_tabs);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String text = items[item];
					// alreadyAdded becomes true when the label is already in the list, so a tab
					// cannot appear twice.
					boolean alreadyAdded = false;
					for (int i = 0; i < names.size(); i++) {
						if (text.equals(names.get(i))) {
							// duplicate found
							// quit search
							alreadyAdded = true;
							break;
						}
					}
					if (!alreadyAdded) {
						names.add(text);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext,
								getString(R.string.add_tabs_exists), Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.show();
			break;
		// Writes the defaults and rebuilds from them, so unsaved edits are lost. The order is not
		// saved again until save runs.
		case R.id.reset:
			UserSavedData.setIntPrefs(getApplicationContext(),
					getString(R.string.no_of_tabs_key), 6);
			UserSavedData.setStringPrefs(getApplicationContext(),
					getString(R.string.tabs_order_key), "0;1;2;3;4;5");
			setAdapter();
			break;
		default:
			break;
		}
	}
	/**
	 * Matches the label against tabText in order and returns -1 if none matches.
	 */
	private int getIndexOfTab(String text) {
		int order = -1;
		if (text.equals(tabText[0])) {
			order = 0;
		} else if (text.equals(tabText[1])) {
			order = 1;
		} else if (text.equals(tabText[2])) {
			order = 2;
		} else if (text.equals(tabText[3])) {
			order = 3;
		} else if (text.equals(tabText[4])) {
			order = 4;
		} else if (text.equals(tabText[5])) {
			order = 5;
		}
		return order;
	}
}
