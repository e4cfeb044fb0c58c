/*
 * Shows an album's title, track count and artists in an alert dialog, hosted by an activity that
 * is otherwise invisible. onCreate reads the album id from the intent and requests dialog 3.
 * onCreateDialog inflates the view, fills it through performAlbumQuery and builds the dialog.
 * Cancelling it by the button, a touch outside or back removes the dialog and finishes the
 * activity. performAlbumQuery makes two MediaStore queries: the albums table for the title and
 * song count, then the media table for the album's distinct artists.
 */
package com.evnelio.app.mp3cscp.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AlbumInfoDialog extends Activity {
	AlertDialog alertDialog;
	TextView tvalbum, tvartist, tvnumberofsongs;
	long albumid;
	String title;
	File artfile;
	@Override
	protected void onCreate(final Bundle save) {
		super.onCreate(save);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A zero-size window leaves only the dialog visible.
		getWindow().setLayout(0, 0);
		final Bundle extras = getIntent().getExtras();
		albumid = extras.getLong("albumid");
		// This id must match removeDialog(3) in the cancel listener, so the dialog is rebuilt for
		// the next request instead of being reused.
		showDialog(3);	
	}
	@Override
	@SuppressLint("InflateParams")
	@Deprecated
	protected Dialog onCreateDialog(int id)
	{
		final View mainView = getLayoutInflater().inflate(R.layout.alertdialog_album_details, null);
		tvalbum = (TextView) mainView.findViewById(R.id.album);
		tvartist = (TextView) mainView.findViewById(R.id.artist);
		tvnumberofsongs = (TextView) mainView.findViewById(R.id.tracknum);
		// Runs after the text views are found because it writes into them, and before setTitle
		// because it sets title.
		performAlbumQuery();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.cancel();
				}
			});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(3);
					finish();
				}
			});
		alertDialog.setView(mainView);	
		return alertDialog;
	}
	private void performAlbumQuery() {
		String selection = MediaStore.Audio.Albums._ID + "=?";
		String[] selectionArgs = { String.valueOf(albumid) };
		String[] projection = { MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS };
		Cursor mCursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		if(mCursor!=null){
		if(mCursor.moveToFirst()){
		title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
		if (title.equals(MediaStore.UNKNOWN_STRING))  
			title =getString(R.string.unknown_album_name);
		tvalbum.setText(title);	
		int nofsongs = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
		// A count of zero leaves the track field as the layout defines it.
		if(nofsongs!=0)
			tvnumberofsongs.setText(String.valueOf(nofsongs));
		}
		mCursor.close();
		}
		selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
		selectionArgs =  new String[] { String.valueOf(albumid) };
		// one row per distinct artist of the album
		mCursor =getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"distinct " + MediaStore.Audio.AudioColumns.ARTIST}, selection, selectionArgs, "title_key");
		if(mCursor!=null){
		mCursor.moveToFirst();
		int col = mCursor.getCount();
		String temp = "";
		// With one row the single artist is shown; with several rows they are merged into one
		// sorted list.
		if(col==1){
			temp = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
			if (temp.equals(MediaStore.UNKNOWN_STRING))
				temp = getString(R.string.unknown_artist_name);	
		}
		else if(col>1){ 
			// The keys remove duplicates; for example, two rows that both map to the
			// unknown-artist label show up once.
			HashMap<String, Integer> albums = new HashMap<String, Integer>();
			int count = 0;
            do {
            	temp = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            	if (temp.equals(MediaStore.UNKNOWN_STRING))
    				temp = getString(R.string.unknown_artist_name);
            	albums.put(temp, count++);
            } while (mCursor.moveToNext());
            Set<String> sectionLetters = albums.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            final String[] tempa = new String[sectionList.size()];
            // Sorted names are joined with a comma and a newline, so B and A become "A,\nB".
            Collections.sort(sectionList);  
            sectionList.toArray(tempa);
            temp = "";
            int length = tempa.length;
            for(int i=0;i<tempa.length;i++){
            	temp +=tempa[i];
            	if(i!= length-1)
    			temp+=",\n";
            }
		}
		mCursor.close();
		// With no rows, the artist field keeps its layout text.
		if(col!=0){
		tvartist.setText(temp);
		}
		}	
	}
}
