/*
 * Lists folders by label with a folder icon, keeping a parallel list of their paths. labels and
 * paths share indexes: removeItem drops the same index from both and refreshes, and getPath reads
 * a row's path. getView binds the label, builds a cache file name from the folder and its parent,
 * and sets the folder icon.
 */
package app.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class HiddenFolderAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList labels=new ArrayList<String>();
	private ArrayList paths;
	
	public HiddenFolderAdapter(Activity activity,ArrayList labels, ArrayList paths)
	{ 
		new ArrayList<>();
		this.activity=activity;
		this.labels=labels;
		this.paths=paths;
		
	}
	/**
	 * Any exception, such as an index past the end or a non-String entry, is logged and yields an
	 * empty string.
	 */
	public String getPath(int index)
	{		
		try {
			return (String) paths.get(index);			
		}catch (Exception ex){DebugLog.logException(ex);}
		return "";
	}
	public void removeItem(int index)
	{
		// Both lists must shrink together, or later rows would pair labels with the wrong paths.
		labels.remove(index);
		paths.remove(index);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count follows labels only, so paths must be at least as long.
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return null; 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FolderHolder holder;
		if(convertView==null)
		{
			convertView=activity.getLayoutInflater().inflate(R.layout.settings_folder_hide_listrow, null);
			holder=new FolderHolder();
			holder.name=convertView.findViewById(R.id.title);		
			holder.icon=convertView.findViewById(R.id.icon);
			convertView.setTag(holder);		
		}
		else holder=(FolderHolder)convertView.getTag();
		holder.icon.setImageResource(R.drawable.vd_browser);
		holder.name.setText((CharSequence)labels.get(position));
		
		{
			// When getPath fails it returns an empty string, which gives an empty file name and no
			// parent.
			String path=getPath(position);
			File file=new File(path);
			String fileName=file.getName();
			{
				String folderName="";
				// The name is the folder name plus, when there is a parent, an underscore and the
				// parent's name. For example, /music/rock gives EPlayer_folder_rock_music.
				String tempName = fileName;
				if(file.getParent() != null)
				{
					tempName = tempName+"_"+new File(file.getParent()).getName();
				}
				folderName = "EPlayer_folder_"+tempName;
				// This directory is the EPlayer folder on external storage, inside the subfolder
				// named by AlbumArtCache.folderDirName.
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EPlayer" + File.separator + AlbumArtCache.folderDirName;
				File image = new File(dirPath, folderName);
				
					{
						holder.icon.setImageResource(R.drawable.vd_browser);
					}
			}
		}
		return convertView;
	}
	
	static class FolderHolder{
		TextView name;
		ImageView icon;
	}

}
