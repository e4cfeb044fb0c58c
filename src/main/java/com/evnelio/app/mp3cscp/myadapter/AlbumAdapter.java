/*
 * Binds album rows from a media cursor into list items showing the album name, an optional song
 * count, a now-playing marker and cached cover art, plus an optional multi-select checkbox mode.
 * Selection lives in itemChecked, which holds one entry per row: the row's own index when checked,
 * -1 when not. selectedCount mirrors the number of checked rows and is pushed to adapterHolder
 * after each user change. New cursors arrive through changeCursor, which stores the cursor in
 * adapterHolder and rebuilds the column indices, selection list and section letters. QueryHandler
 * hands async query results to adapterHolder.initCursor.
 */
package com.evnelio.app.mp3cscp.myadapter;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AdapterHolder;
import com.evnelio.app.mp3cscp.helperclass.ArtManager;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumAdapter extends SimpleCursorAdapter implements SectionIndexer {
	private AsyncQueryHandler mQueryHandler;
	private String mUnknownalbum;
	private String songs;
	String[] sections;
	private DisplayImageOptions options;
	private AdapterHolder adapterHolder;
	boolean isCheckBoxRequired=false;
	ArrayList<Integer> itemChecked;
	/**
	 * Column indices stay -1 until a non-null cursor is seen by getColumnIndices.
	 */
	private int mAlbumNameIdx = -1;
	private int mnofsongs = -1;
	private int malbumIdx = -1;
	private int selectedCount=0;
	/**
	 * True while the next selectoggle call should select every row; it turns false once all rows
	 * are checked.
	 */
	public boolean isselect=true;

	public AlbumAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,AdapterHolder adapterHolder) {
		super(context, layout, cursor, from, to);
		this.adapterHolder=adapterHolder;
		itemChecked=new ArrayList<Integer>();

		getColumnIndices(cursor);
		mQueryHandler = new QueryHandler(context.getContentResolver());
		mUnknownalbum = context.getString(R.string.unknown_album_name);
		songs=context.getString(R.string.tab_songs);
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_unknown_album).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public AsyncQueryHandler getQueryHandler() {
		return mQueryHandler;
	}

	/**
	 * Also resets every row to unchecked and rebuilds one section letter per row. For example, an
	 * album named "abbey road" gives "A", and a null or MediaStore.UNKNOWN_STRING name gives "U".
	 */
	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			sections=new String[cursor.getCount()];
			malbumIdx = cursor.getColumnIndex(BaseColumns._ID);
			mAlbumNameIdx = cursor.getColumnIndex(AlbumColumns.ALBUM);
			mnofsongs = cursor.getColumnIndex(AlbumColumns.NUMSONGS);
			itemChecked.clear();
			for (int i = 0; i < cursor.getCount(); i++) {
				itemChecked.add(i, -1);
			}
			if(cursor!=null && cursor.getCount()>0){
				String s;
				cursor.moveToFirst();
				int i=0;
				do{
					s = cursor.getString(mAlbumNameIdx);
					if (s == null) {
						s = "U";
					} else if(s.equals(MediaStore.UNKNOWN_STRING)){
						s = "U";
					}

					s = s.substring(0, 1);
					s=s.toUpperCase(Locale.getDefault());
					sections[i]=s;
					i++;
				}while(cursor.moveToNext());
			}
		}
	}

	/**
	 * Toggles one row. For example, pos 3 holding -1 becomes 3 and the count rises by one.
	 * Unchecking never lets the count drop below zero.
	 */
	public void setItemChecked(int pos) {
		if (itemChecked.get(pos)==-1) {
			itemChecked.set(pos, pos);
			selectedCount++;
		} else {
			itemChecked.set(pos, -1);
			if(selectedCount!=0){
				selectedCount--;
			}
		}
		isselect=selectedCount!=getCount();
		adapterHolder.setSelectCount(selectedCount);
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setItemChecked, this neither redraws nor updates adapterHolder.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
		isselect=selectedCount!=getCount();
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	/**
	 * Returns the live list, so changes the caller makes show on the next redraw.
	 */
	public ArrayList<Integer> getList() {
		return itemChecked;
	}

	public void setList(ArrayList<Integer> itemChecked) {
		this.itemChecked = itemChecked;
		notifyDataSetChanged();
	}
	
	/**
	 * Hiding the checkboxes clears every mark, sized from adapterHolder's cursor. The count is
	 * reset to 0 whether the boxes are shown or hidden.
	 */
	public void showCheckBox(boolean isdonecheck) {
		this.isCheckBoxRequired = isdonecheck;
		if (!isdonecheck) {
			itemChecked.clear();
			for (int i = 0; i < adapterHolder.getCursor().getCount(); i++) {
				itemChecked.add(i, -1);
			}
			isselect=true;
		}
		selectedCount=0;
		adapterHolder.setSelectCount(selectedCount);
		notifyDataSetChanged();
	}
	
	/**
	 * Either checks every row, setting each entry to its own index so the count equals the row
	 * count, or unchecks them all.
	 */
	public void selectoggle() {
		if (isselect) {
			isselect = false;
			itemChecked.clear();
			for (int i = 0; i < adapterHolder.getCursor().getCount(); i++) {
				itemChecked.add(i, i);
			}
			selectedCount = itemChecked.size();
		} else {
			isselect = true;
			itemChecked.clear();
			for (int i = 0; i < adapterHolder.getCursor().getCount(); i++) {
				itemChecked.add(i, -1);
			}
			selectedCount = 0;
		}

		notifyDataSetChanged();

		adapterHolder.setSelectCount(selectedCount);
	}

	
	public boolean isCheckBoxVisible(){
		return isCheckBoxRequired;
	}
	
	/**
	 * Moves the shared cursor and returns the raw name, which can be null or
	 * MediaStore.UNKNOWN_STRING. bindView replaces those with the unknown-album label.
	 */
	public String getAlbumName(int position){
		adapterHolder.getCursor().moveToPosition(position);
		return adapterHolder.getCursor().getString(mAlbumNameIdx);
	}

	/**
	 * If the activity is finishing, the incoming cursor is closed and treated as null. The swap
	 * only happens when the cursor differs from the one in adapterHolder. Indices are rebuilt
	 * before super.changeCursor, which closes the old cursor and triggers rebinding.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		if(adapterHolder.getActivity().isFinishing() && cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (cursor != adapterHolder.getCursor()) {
			adapterHolder.setCursor(cursor);
			getColumnIndices(cursor);
			super.changeCursor(cursor);
		}
	}

	/**
	 * Caches the child views in a tag, so bindView skips repeated findViewById lookups.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.album = (TextView) v.findViewById(R.id.title);
		holder.details = (TextView) v.findViewById(R.id.details);
		holder.nowPlaying = (ImageView) v.findViewById(R.id.nowplaying_indicator);
		holder.ivcheckbox = (ImageView) v.findViewById(R.id.checkbox);
		holder.icon = (ImageView) v.findViewById(R.id.icon);
		holder.view=v.findViewById(R.id.bg);
		holder.eq1=v.findViewById(R.id.eq1);
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		String name = cursor.getString(mAlbumNameIdx);
		boolean unknown = name == null || name.equals(MediaStore.UNKNOWN_STRING);
		if (unknown)
			name = mUnknownalbum;
		holder.album.setText(name);
		if(adapterHolder.isShowDetails()){
			// For example, 12 songs gives "12 " followed by the tab_songs string.
			holder.details.setText(new StringBuilder().append(cursor.getInt(mnofsongs)).append(" ").append(songs).toString());
		}
		
		int pos=cursor.getPosition();
		if (isCheckBoxRequired) {
			holder.ivcheckbox.setVisibility(View.VISIBLE);
			// A row counts as checked only when its entry equals its own position.
			if (itemChecked.get(pos) == pos) {
				holder.ivcheckbox.setImageResource(R.drawable.drw_checkbox_check);
			} else {
				holder.ivcheckbox.setImageResource(R.drawable.drw_checkbox_uncheck);
			}
		} else {
			holder.ivcheckbox.setVisibility(View.GONE);
		}
		
		final long aid = cursor.getLong(malbumIdx);
		if(MusicUtils.getCurrentAlbumId() == aid){
			holder.nowPlaying.setVisibility(View.VISIBLE);
		}else{
			holder.nowPlaying.setVisibility(View.INVISIBLE);
		}
			
		// Art is looked up by album id. For example, id 42 gives ArtManager.ALBUM_ART +
		// "42.200.200" inside ALBUM_DIR.
		String filename=ArtManager.ALBUM_ART+aid+".200.200";
		File filetosave=ArtManager.getFileofArt(ArtManager.ALBUM_DIR, filename);
		
		if(filetosave.exists()){
			// The cached file is only loaded once the shared image loader is initialised.
			if (adapterHolder.getImageLoader().isInited()){
				adapterHolder.getImageLoader().displayImage("file:///"+filetosave.getAbsolutePath(), holder.icon, options, null);
			}
		}else{
			holder.icon.setImageResource(R.drawable.ic_unknown_album);
		}
	}

	static class ViewHolder {
		TextView album;
		TextView details;
		ImageView nowPlaying;
		ImageView icon;
		ImageView ivcheckbox;
		int position;
		View view;
		View eq1;
	}

	@SuppressLint("HandlerLeak")
	class QueryHandler extends AsyncQueryHandler {
		QueryHandler(ContentResolver res) {
			super(res);
		}

		/**
		 * Token and cookie are ignored, so every completed query replaces the cursor through
		 * adapterHolder.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			adapterHolder.initCursor(cursor);
		}
	}

	/**
	 * The sections array has one entry per row, so section index i maps straight to row i.
	 */
	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
