/*
 * Shows a list of labels with checkboxes and tracks which item ids are checked. itemIds and labels
 * are parallel lists indexed by position. selectedIds starts as a copy of itemIds, so every item
 * begins checked. Clicking a checkbox calls toggleSelection, which adds or removes that position's
 * id and refreshes; getSelectedIds returns the live list, not a copy.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.util.ArrayList;

public class CheckableListAdapter extends BaseAdapter {
	
	ArrayList labels;
	ArrayList itemIds;
	ArrayList selectedIds;
	Context context;

	public CheckableListAdapter(Context context, ArrayList itemIds, ArrayList labels){

		this.context = context;
		this.labels = labels;
		this.itemIds = itemIds;
		selectedIds=new ArrayList(itemIds);

	}
	
			
	public ArrayList getSelectedIds() {
		return selectedIds;
	}	
	public void toggleSelection(int position)
	{
		// The cast unboxes the entry, so itemIds must hold Long values. Casting back to Object
		// makes contains and remove match by equality rather than treating the value as an index.
		long id=(long)itemIds.get(position);
		if (selectedIds.contains((Object)id)){
			selectedIds.remove((Object)id);			
		}
		else{
			selectedIds.add((Long)id);			
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		
		// The row count follows labels, so itemIds must be at least as long for every row to bind.
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CheckHolder holder;
		try{
			if(convertView==null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.listrow_checkbox_item, null);
				holder=new CheckHolder();	
				holder.title=convertView.findViewById(R.id.title);
				holder.checkBox=convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			}
			else holder=(CheckHolder)convertView.getTag();
			// set on every bind so a recycled row toggles its current position
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleSelection(position);
				}
			});
			long thisItemId=(long)itemIds.get(position);
			holder.title.setText((CharSequence)labels.get(position));
			// contains boxes the id to Long, so the box shows as checked only when the same value
			// is in selectedIds.
			holder.checkBox.setChecked(selectedIds.contains(thisItemId));
		}
		catch (Exception ex){
			
			// Any binding error is logged and the row is returned as far as it was set up.
			DebugLog.logException(ex);
		}	
		return convertView;
	}

	static class CheckHolder{
		TextView title;
		CheckBox checkBox;
	}

}
