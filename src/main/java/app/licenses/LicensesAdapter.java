package app.licenses;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;

public class LicensesAdapter extends BaseExpandableListAdapter {
	
	private final Context context;
	/**
	 * Holds License objects; every getter casts the element, so any other type throws
	 * ClassCastException.
	 */
	private final ArrayList licenses;
	
	public LicensesAdapter(Context context, ArrayList items) {
		
		this.context  = context;
		this.licenses = items;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((License) licenses.get(groupPosition)).text;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// get item
		License license = (License) licenses.get(groupPosition);
		String text = license.text;
		
		// add copyright notice
		if (license.copyright.isEmpty()==false) {
			text = license.copyright + "\n\n" + text;
		}
		
		// view recycling
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent. When the list passes a recycled view it is used instead,
			// so every value must be set again below.
			convertView = inflater.inflate(R.layout.licenses_row,null);
		}
		
		// assign values
		TextView textView = convertView.findViewById(R.id.details);
		textView.setText(text);
		
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, so childPosition is always 0 in the child methods.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ((License) licenses.get(groupPosition)).name;
	}

	@Override
	public int getGroupCount() {
		return licenses.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// get data for that position
		final License license =
				(License) licenses.get(groupPosition);
		
		// create string
		String text =
				license.name+
				"<br>"+license.url;
		
		// create view
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(
						  R.layout.licenses_header,
						  null);
		}
		
		// assign values
		TextView textView = convertView.findViewById(R.id.title);
		// FROM_HTML_MODE_LEGACY turns the <br> into a line break, which puts the url under the
		// name.
		textView.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_LEGACY));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not tied to a License when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
