/*
 * Backs a spinner-style control with a String list the adapter keeps itself, instead of
 * ArrayAdapter's internal storage, so getCount and getItem read that list. The closed view uses
 * view_popuplist_row and the open list uses view_popup_down. When single-choice mode is on, each
 * open row shows a radio image that is on only at checkpos. Both setters redraw immediately.
 */
package com.evnelio.app.mp3cscp.myadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;

public class DropDownListAdapter extends ArrayAdapter<String>{
	Context mContext;
	ArrayList<String> items;
	boolean isSingleChoiceEnable=false;
	int checkpos=0;
	public DropDownListAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> items) {
		super(context, resource, textViewResourceId);
		mContext=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty rather than throwing.
		return items!=null
				?items.size()
				:0;
	}
	public void setItems(ArrayList<String> items){
		this.items=items;
		notifyDataSetChanged();
	}
	@Override
	public String getItem(int position){
		return items!=null
				?(items.get(position)).toString()
				:"";
	}

	/**
	 * Every row reports id 0, so callers must identify rows by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getDropDownView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.view_popup_down, null);
			
			holder=new ViewHolder();
			holder.names=(TextView)view.findViewById(R.id.menu_title);
			holder.view=view.findViewById(R.id.bg);
			holder.radio=(ImageView) view.findViewById(R.id.item_radiobtn);
			
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		
		if(isSingleChoiceEnable){
			holder.radio.setVisibility(View.VISIBLE);
			if(checkpos==position){
				holder.radio.setImageResource(R.drawable.drw_dropdown_radio_on);
			}else{
				holder.radio.setImageResource(R.drawable.drw_dropdown_radio_off);
			}
		}else{
			holder.radio.setVisibility(View.GONE);
		}
		
		holder.names.setText(items.get(position));
		return view;
	}
	static class ViewHolder{
		TextView names;
		View view;
		ImageView radio;
	}

	/**
	 * The closed view uses a different layout and never fills in the holder's radio field.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.view_popuplist_row, null);
			
			holder=new ViewHolder();
			holder.names=(TextView)view.findViewById(R.id.menu_title);
			holder.view=view.findViewById(R.id.bg);
			
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		holder.names.setText(items.get(position));
		return view;

	}
	public void setCheckpos(int checkpos) {
		this.checkpos = checkpos;
		notifyDataSetChanged();
	}

	public void setSingleChoiceEnable(boolean isSingleChoiceEnable) {
		this.isSingleChoiceEnable = isSingleChoiceEnable;
		notifyDataSetChanged();
	}
}
