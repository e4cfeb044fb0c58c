/*
 * Binds a ColumnTable to the rows of a custom alert list, showing each entry's name, an optional
 * icon and an optional remove button. getView reads the name, flag, freshness and priority from
 * the model for each position. The remove button deletes the entry from the model, reports its
 * long value to the OnItemRemovedListener and refreshes the list. The overridden
 * notifyDataSetChanged cancels the attached AlertDialog once the model is empty, so removing the
 * last entry or setting an empty model closes the dialog.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import listener.OnItemRemovedListener;
import table.ColumnTable;

public class AlertListAdapter extends BaseAdapter {

	private final Context context;
	private ColumnTable model;
	private int layoutRes;
	/**
	 * Only mode 1 shows the priority icon; any other value hides it on every bind.
	 */
	private final int mode;
	private boolean removable=false;
	private AlertDialog dialog;
	private OnItemRemovedListener listener;

	public AlertListAdapter(Context context, ColumnTable model, int mode) {
		this.context = context;
		this.model = model;
		// This is the default row layout. setLayoutRes only affects rows inflated after the call,
		// because recycled rows keep the layout they were created with.
		this.layoutRes = R.layout.custom_alert_item;
		this.mode = mode;
	}

	public int getModelId(int position){
		return model.getId(position);
	}
	public ColumnTable getModel() {
		return model;
	}

	/**
	 * Scans rows in order and stops at the first flagged one; an empty model yields false.
	 */
	public boolean hasSelected(){
		boolean hasSelected=false;
		if(getCount() > 0)
		{
			int l=getCount();			
			for(int i =0 ; i < l ;i++)
			{
				if(model.isFlagged(i)){
					hasSelected=true;
					break;
				}
			}
		}
		return hasSelected;
	}
	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
	public void setRemovable(boolean removable) {
		this.removable = removable;
	}
	@Override
	public int getCount() {
		return model.size();
	}

	@Override
	public Object getItem(int position) {
		return model.getKey(position);
	}

	@Override
	public long getItemId(int position) {
		return model.getId(position);
	}
	static class RemovableHolder{
		TextView text;
		ImageView icon;
		ImageButton removeButton;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RemovableHolder holder;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new RemovableHolder();
			holder.text = convertView.findViewById(R.id.sidemenu_item_text);
			holder.icon = convertView.findViewById(R.id.sidemenu_item_icon);
			holder.removeButton = convertView.findViewById(R.id.remove_item);
			convertView.setTag(holder);
		}
		else
			holder=(RemovableHolder)convertView.getTag();
		holder.text.setText(model.getName(position));
		// Fresh entries that are not flagged are struck through and highlighted. The else branch
		// clears the flag with AND-NOT so a recycled row doesn't keep an earlier strike-through.
		if(model.isFresh() && !model.isFlagged(position))
		{
			holder.text.setPaintFlags(holder.text.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.text.setTextColor(context.getResources().getColor(R.color.colorHighlighted,context.getTheme()));
		}
		else
		{
			holder.text.setPaintFlags(holder.text.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
			holder.text.setTextColor(context.getResources().getColor(R.color.colorTextPrimary,context.getTheme()));
		}
		if(mode==1)
		{
			// getPriority is used as a drawable resource id, with -1 meaning the row has no icon.
			if(model.getPriority(position) != -1)
			{
				holder.icon.setImageResource(model.getPriority(position));
				holder.icon.setSelected(true);
				holder.icon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.icon.setVisibility(View.GONE);
			}
		}
		else {
			holder.icon.setVisibility(View.GONE);
		}
		if(removable)
		{
			holder.removeButton.setVisibility(View.VISIBLE);
			// The listener is reset on every bind so a recycled row removes its current position.
			// The long value is read before removeAt because the entry is gone afterwards, and
			// notifyDataSetChanged then rebinds the rows and may close the dialog.
			holder.removeButton.setOnClickListener(new View.OnClickListener()  {
			
				@Override
				public void onClick(View v) {					
					
					long id=model.getLongValue(position);
					model.removeAt(position);
					if (listener!=null)
						listener.onItemRemoved(id);
					notifyDataSetChanged();
				}
				
			});	
			// INVISIBLE rather than GONE keeps the button's space in the row for fresh, unflagged
			// entries.
			if(model.isFresh() && !model.isFlagged(position))
			{
				holder.removeButton.setVisibility(View.INVISIBLE);
			}
		}
		else
			holder.removeButton.setVisibility(View.GONE);
		return convertView;
	}	
	
	public void setModel(ColumnTable model) {
		this.model = model;
		this.notifyDataSetChanged();
	}
	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}
	public void setListener(OnItemRemovedListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// With zero rows left the dialog is cancelled, if one was set through setDialog.
		if(getCount() == 0)
		{
			if (dialog!=null) dialog.cancel();
		}
	}
}
