/*
 * Draws the side menu from a ColumnTable, where each row is either a header or an item with an
 * icon. Theme accent and primary colors are resolved once in the constructor. getView then picks
 * the header or item layout from the row's id, shows a background on the row whose id matches
 * selectedId, and tints icons from the model's enabled and visible flags. setSelectedId stores the
 * id and redraws.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import table.ColumnTable;

public class SideMenuAdapter extends BaseAdapter {
	private final Activity activity;
	private final int accentColor;
	private final int primaryColor;
	private final ColumnTable model;
	/**
	 * Compared in getView against model ids from getId, so callers pass an id even though
	 * setSelectedId calls it position.
	 */
	private int selectedId=-1;

	public SideMenuAdapter (Activity activity, ColumnTable model){
		this.activity = activity;
		this.model=model;
		TypedValue typedValue=new TypedValue();
		final int[] attrs=new int[]{R.attr.colorAccent, R.attr.colorPrimary};
		// Reads colorAccent and colorPrimary from the activity's theme, falling back to the
		// resource colors when an attribute is missing. The TypedArray is recycled once both
		// colors are read.
		TypedArray typedArray=activity.obtainStyledAttributes(typedValue.data,attrs);
		accentColor=typedArray.getColor(0,activity.getResources().getColor(R.color.colorAccent));
		primaryColor=typedArray.getColor(1,activity.getResources().getColor(R.color.colorPrimary));
		typedArray.recycle();
	}
	/**
	 * If position is -1,then no item is selected
	 */
	public void setSelectedId(int position){
		selectedId=position;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return model.size();
	}

	static class MenuHolder{
		TextView itemText;
		TextView headerText;
		ImageView icon;
		ImageView background;
	}
	@Override
	public Object getItem(int position) {
		return model.getKey(position);
	}

	@Override
	public long getItemId(int position) {
		return model.getId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			MenuHolder holder;
			if(convertView==null){
				convertView = View.inflate(activity, R.layout.listrow_side_menu, null);
				// Explicit list layout params are set because inflating with a null root drops the
				// layout's own root parameters.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				holder=new MenuHolder();
				holder.itemText=convertView.findViewById(R.id.sidemenu_item_text);
				holder.headerText=convertView.findViewById(R.id.sidemenu_header_text);
				holder.icon=convertView.findViewById(R.id.sidemenu_item_icon);
				holder.background=convertView.findViewById(R.id.sidemenu_bg);
				convertView.setTag(holder);
			}
			else
				holder=(MenuHolder)convertView.getTag();

			// Rows with id 65 are drawn as text-only headers. Making them clickable lets the
			// header view take taps itself, while item rows stay non-clickable so their taps reach
			// the list.
			long id=model.getId(position);
			if (id==65)//header
			{
				convertView.setClickable(true);
				holder.headerText.setText(model.getName(position));
				holder.headerText.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.itemText.setVisibility(View.GONE);
			}
			else
			{
				convertView.setClickable(false);
				holder.itemText.setText(model.getName(position));
				// getPriority supplies the icon's drawable resource id.
				holder.icon.setImageResource(model.getPriority(position));
				holder.headerText.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
				holder.itemText.setVisibility(View.VISIBLE);
			}
			// On the selected row the background shows and the icon is tinted with the accent when
			// the row is visible. On other rows the icon is accent when enabled and primary when
			// only visible; when it is neither, the icon keeps whatever filter it already had.
			if(selectedId==id)
			{
				holder.background.setVisibility(View.VISIBLE);
				holder.itemText.setSelected(true);
				if(model.isVisible(position)) {
					holder.icon.setColorFilter(accentColor);
				}
			}
			else
			{
				holder.background.setVisibility(View.GONE);
				if(model.isEnabled(position)) {
					holder.icon.setColorFilter(accentColor);
				} else if(model.isVisible(position)) {
					holder.icon.setColorFilter(primaryColor);
				}
				holder.itemText.setSelected(false);
			}
		}catch(Exception ex)
		{

			// Errors are logged and the possibly partly bound row is returned.
			DebugLog.logException(ex);
		}	
		return convertView;
	}
}
