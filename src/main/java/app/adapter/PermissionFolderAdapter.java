/*
 * Shows a header row followed by one checkbox row per folder path, so the user can pick paths
 * whose UriPermission entries are collected. paths and permissions are parallel lists, and adapter
 * position p shows list index p-1 because row 0 is the header. Toggling a row updates
 * selectedPaths and selectedPermissions together, and the dialog's neutral button is enabled only
 * while something is selected. removeSelected deletes the chosen entries from both lists and
 * disables the button again, so setDialog has to be called before it.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.UriPermission;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.util.ArrayList;

public class PermissionFolderAdapter extends BaseAdapter {

	Context context;
	ArrayList paths;
	ArrayList selectedPaths;
	ArrayList permissions;//corresponding to paths
	ArrayList selectedPermissions;
	String emptyText;
	AlertDialog dialog;
	boolean dialogShown=false;

	public PermissionFolderAdapter(Context context, ArrayList paths, ArrayList permissions, String emptyText)
	{
		this.context=context;		
		this.paths=paths;
		this.emptyText=emptyText;
		this.permissions=permissions;
		selectedPaths=new ArrayList<String>();
		selectedPermissions =new ArrayList();
	}
	public ArrayList getSelectedPermissions() {
		return selectedPermissions;
	}
	public void removeSelected(){

		// For each selected path, the list is scanned from the end so that removing index i
		// doesn't shift entries still to be checked. Duplicate paths are all removed, together
		// with their matching permissions.
		for(String item:(ArrayList<String>)selectedPaths){
			for(int i=paths.size()-1;i>=0;i--){
				if(((String)paths.get(i)).equals(item)){
					paths.remove(i);
					permissions.remove(i);
				}
			}
		}
		// Both selections are emptied and the neutral button is greyed out and made unclickable,
		// since nothing is selected anymore.
		selectedPaths.clear();
		selectedPermissions.clear();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorDisable,context.getTheme()));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
		notifyDataSetChanged();
	}
	/**
	 * position is a list index, not an adapter position; the checkbox listener passes position-1
	 * to account for the header.
	 */
	public void toggleSelection(int position)
	{
		String item=(String)paths.get(position);
		UriPermission flag=(UriPermission)permissions.get(position);
		if(selectedPaths.contains(item)){
			selectedPaths.remove(item);
			// ArrayList.remove(Object) drops only the first equal permission, mirroring the single
			// path removed.
			selectedPermissions.remove(flag);
		}
		else
		{
			selectedPaths.add(item);
			selectedPermissions.add(flag);
		}
		notifyDataSetChanged();
		// Without a dialog the selection still changes; only the button styling is skipped.
		if(dialog==null)
			return;
		if(selectedPaths.size()==0){
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorDisable,context.getTheme()));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
		}
		else{
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorAccent,context.getTheme()));
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(true);
		}
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public int getCount() {
		int cnt=paths.size()+1;//+1 for the header row
		return cnt;
	}
	@Override
	public Object getItem(int position) {
		// The header row has no path, so it yields an empty string.
		if(position==0)
			return "";
		return paths.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	static class PermissionHolder{
		TextView text;
		AppCompatCheckBox checkBox;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		PermissionHolder holder;
		try{
			if(convertView==null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.listrow_checkbox_item, null);
				holder=new PermissionHolder();
				holder.text=convertView.findViewById(R.id.title);
				holder.checkBox=convertView.findViewById(R.id.checkbox);

				convertView.setTag(holder);
				final PermissionHolder holderCopy=holder;
				// The whole row consumes every touch. While the finger is down the checkbox shows
				// a pressed state and ignores clicks, and on release the row forwards an item
				// click to the ListView. The listener is attached once at inflation, so it uses
				// holderCopy and asks the ListView for the current position instead of a captured
				// one. This relies on parent being a ListView.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()){
							case (MotionEvent.ACTION_DOWN):
								holderCopy.checkBox.setPressed(true);
								holderCopy.checkBox.invalidate();
								holderCopy.checkBox.setClickable(false);
								break;

							case (MotionEvent.ACTION_CANCEL):
								holderCopy.checkBox.setPressed(false);
								holderCopy.checkBox.invalidate();
								holderCopy.checkBox.setClickable(true);
								break;
							case (MotionEvent.ACTION_UP):
								holderCopy.checkBox.setPressed(false);
								holderCopy.checkBox.invalidate();
								holderCopy.checkBox.setClickable(true);
								int pos = ((ListView)parent).getPositionForView(v);
								((ListView)parent).performItemClick(v, pos, getItemId(pos));
								break;
						}
						return true;
					}
				});
			}
			else
			{
				holder=(PermissionHolder)convertView.getTag();
			}
			// set on every bind so a recycled row toggles its current position
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleSelection(position-1);
				}
			});
			if(position==0) //header row
			{
				// With no paths the header shows the permission summary string; otherwise it shows
				// emptyText. In both cases its checkbox is hidden.
				if(paths.size()==0)
					holder.text.setText(R.string.settings_sdcard_write_permission_summary);
				else
					holder.text.setText(emptyText);
				holder.checkBox.setVisibility(View.GONE);
			}
			else{
				String item=(String)paths.get(position-1);
				holder.text.setText(item);
				// The checked state is rebuilt from selectedPaths on every bind, so recycled rows
				// don't keep a stale check.
				holder.checkBox.setChecked(selectedPaths.contains(item));
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex)
		{
			DebugLog.logException(ex);
		}	
		return convertView;
	}

}
