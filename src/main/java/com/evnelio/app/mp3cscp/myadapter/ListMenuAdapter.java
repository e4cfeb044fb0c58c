/*
 * Shows a list of CharSequence menu entries, one per view_popuplist_row row, recycling rows
 * through a tag holder. Selection fields are stored and trigger a redraw through their setters,
 * but getView renders only the text.
 */
package com.evnelio.app.mp3cscp.myadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;

public class ListMenuAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<CharSequence> items;
	boolean isSingleChoiceEnable=false;
	int checkpos=0;
	public ListMenuAdapter(Context context, ArrayList<CharSequence> items) {
		mContext=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int item) {
		return items.get(item);
	}

	/**
	 * All rows share id 0, so callers must use positions.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Any failure while inflating or binding is printed. Whatever view exists at that point is
		// still returned.
		try{
			ViewHolder holder;
			if(view==null){
				LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view=inflater.inflate(R.layout.view_popuplist_row, null);
				
				holder=new ViewHolder();
				holder.names=view.findViewById(R.id.menu_title);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			holder.names.setText(items.get(position));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	static class ViewHolder{
		TextView names;
		View view;
		ImageView radio;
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
