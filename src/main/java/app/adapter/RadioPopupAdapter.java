/*
 * Adapts a list of strings for a popup or spinner. The closed view is a plain title row, and each
 * drop-down row carries an optional radio mark. The items list is kept here rather than in the
 * ArrayAdapter, so getCount and getItem are overridden to read it and report an empty list when it
 * is null. setSelectedPosition and setShowRadio change what the drop-down draws and refresh it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;

public class RadioPopupAdapter extends ArrayAdapter {
	
	Context context;	
	ArrayList items;
	boolean showRadio=false;
	/**
	 * This is the position drawn with the marked radio; it starts at the first row.
	 */
	int selectedPosition=0;
   
	public RadioPopupAdapter(Context context, int resource, int textViewResourceId, ArrayList items)
	{
			// The superclass gets no items, so its own list stays empty and counting and lookup go
			// through items instead.
			super(context, resource, textViewResourceId);
			this.context=context;
			this.items=items;
	}
	@Override
	public String getItem(int position) {
		if(items!=null)
			return ((String)items.get(position)).toString();
		else
			return "";
	}
	public void setSelectedPosition(int pos)
	{
		this.selectedPosition=pos;
		notifyDataSetChanged();
	}
	public void setShowRadio(boolean showRadio) {
		this.showRadio = showRadio;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		int cnt=0;
		if(items!=null)
			cnt=items.size();
		return cnt;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PopupHolder holder;
		if(v==null)
		{			
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(R.layout.view_popuplist_row, null);
			holder = new PopupHolder();
			holder.title=v.findViewById(R.id.menu_title);
			holder.background=v.findViewById(R.id.bg);
			v.setTag(holder);
		}
		else holder=(PopupHolder)v.getTag();
		// The holder built here has no radioButton, because the collapsed row never shows one.
		holder.title.setText((CharSequence)items.get(position));
		return v;
	}
	@Override
	public long getItemId(int position){
		return 0;
	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		PopupHolder holder=null;
		if (convertView==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.view_popup_down, null);
			holder=new PopupHolder();
			holder.title=convertView.findViewById(R.id.menu_title);
			holder.background=convertView.findViewById(R.id.bg);
			holder.radioButton=convertView.findViewById(R.id.item_radiobtn);
			convertView.setTag(holder);
		}
		else {
			holder=(PopupHolder)convertView.getTag();
		}
		// With showRadio off the mark is GONE. When it is on, only the row equal to
		// selectedPosition gets the marked drawable and every other row gets the blank one, set on
		// every bind because rows are recycled.
		if(showRadio)
		{
			holder.radioButton.setVisibility(View.VISIBLE);
			if(selectedPosition==position)
				holder.radioButton.setImageResource(R.drawable.vd_radio_marked);
			else
				holder.radioButton.setImageResource(R.drawable.vd_radio_blank);
		}
		else
		{
			holder.radioButton.setVisibility(View.GONE);
		}
		holder.title.setText((CharSequence)items.get(position));
		return convertView; 
	}
	static class PopupHolder{
		TextView title;
		View background;
		ImageView radioButton;
	}

}
