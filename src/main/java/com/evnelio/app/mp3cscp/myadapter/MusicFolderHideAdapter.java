/*
 * Lists music folders by display name, each with a thumbnail that is loaded from a cached file on
 * external storage when one exists and falls back to a folder icon otherwise. names and paths are
 * parallel lists matched by index, and remove deletes from both so they stay aligned. The shared
 * ImageLoader singleton is initialised in the constructor if needed, and destroy clears its disk
 * cache.
 */
package com.evnelio.app.mp3cscp.myadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class MusicFolderHideAdapter extends BaseAdapter{
	private Activity mActivity;
	private ImageLoader imageLoader;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> paths = new ArrayList<String>();
	private DisplayImageOptions options;
	/**
	 * The lists are kept by reference rather than copied, so remove also edits the caller's lists.
	 */
	public MusicFolderHideAdapter(Activity a, ArrayList<String> names, ArrayList<String> paths) {
		mActivity=a;
		imageLoader = ImageLoader.getInstance();
		this.names=names;
		this.paths=paths;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_browser_folder)
				.showImageForEmptyUri(R.drawable.ic_browser_folder).showImageOnFail(R.drawable.ic_browser_folder).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		if (!imageLoader.isInited()) {
			UtilitiesClass.createDefaultConfig(a, imageLoader);
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	/**
	 * Returns null, so callers must read rows through getPath or their own name list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			convertView=mActivity.getLayoutInflater().inflate(R.layout.settings_folder_hide_listrow, null);
			
			holder=new ViewHolder();
			holder.names=(TextView)convertView.findViewById(R.id.title);
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The folder icon is reset first so a recycled row never shows the previous folder's
		// thumbnail while the new one loads.
		holder.icon.setImageResource(R.drawable.ic_browser_folder);
		holder.icon.setVisibility(View.VISIBLE);
		holder.names.setText(names.get(position));

		String path=getPath(position);
		File f=new File(path);
		String name=f.getName();
		// The thumbnail name joins the folder and its parent. For example, /storage/music/rock
		// gives "rock_music", so the file is "EPlayer_folder_rock_music".
		if(f.getParent()!=null){
			name+="_"+(new File(f.getParent())).getName();
		}

		String Filename="EPlayer_folder_"+name;
		
		String dir=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"EPlayer"+File.separator+ArtManager.FOLDER_DIR;
		
		File filetosave=new File(dir,Filename);
		
		final ImageView icon=holder.icon;
		
		if(filetosave!=null && filetosave.exists()){
			if (this.imageLoader.isInited()){
				// The icon is hidden while loading and shown again on success or failure, so no
				// half-loaded image is visible.
				this.imageLoader.displayImage("file:///"+filetosave.getAbsolutePath(), holder.icon, options, new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						icon.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						icon.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						icon.setVisibility(View.VISIBLE);
					}
				});
			}
		}else{
			holder.icon.setImageResource(R.drawable.ic_browser_folder);
		}
		return convertView;
	}
	/**
	 * Clears the disk cache of the singleton loader, which affects every other user of that loader
	 * as well.
	 */
	public void destroy() {
		if(imageLoader.isInited())
		imageLoader.clearDiskCache();
	}
	/**
	 * Returns "" for an invalid position. That yields an empty file name with no parent, giving
	 * the thumbnail name "EPlayer_folder_".
	 */
	public String getPath(int position) {
		String path="";
		try {
			path=paths.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	static class ViewHolder{
		TextView names;
		ImageView icon;
	}
	public void remove(int position) {
		names.remove(position);
		paths.remove(position);
		notifyDataSetChanged();
	}
}
