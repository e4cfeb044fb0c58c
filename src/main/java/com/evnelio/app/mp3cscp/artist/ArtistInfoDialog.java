/*
 * An invisible activity that shows one managed dialog describing either an artist or one of that
 * artist's albums, read from MediaStore. onCreate takes the artist id and an optional album id
 * from the intent extras, then calls showDialog. onCreateDialog picks a layout, binds the shared
 * TextView fields and runs one of two query methods. Those methods fill the views and set the
 * title field, which the dialog builder reads next. Cancelling the dialog, whether by button or by
 * touching outside it, removes the dialog and finishes the activity.
 */
package com.evnelio.app.mp3cscp.artist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ArtistInfoDialog  extends Activity {

	AlertDialog alertDialog;

	String title ;

	long artistid, albumid;

	TextView tvartist, tvalbum, tvnumberofalbums, tvnumberoftracks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shrinks the activity's own window to zero size so that only the dialog is visible.
		getWindow().setLayout(0, 0);
		Bundle extras = getIntent().getExtras();

		artistid = extras.getLong("artistid");
		// -1 is the sentinel for "no album"; both branches in onCreateDialog test it to choose
		// between the artist view and the album view.
		albumid = extras.getLong("artistalbumid", -1);

		// Dialog id 2 is the same id that onCancel passes to removeDialog; onCreateDialog ignores
		// the id and always builds this one dialog.
		showDialog(2);
	}

	@Deprecated @SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(int id) {

		LayoutInflater la = getLayoutInflater();

		View v = null;

		if(albumid==-1){
			v = la.inflate(R.layout.alertdialog_artist_details, null);
		}else{
			v = la.inflate(R.layout.alertdialog_album_details, null);
		}

		// The same four ids are looked up in whichever layout was inflated; each query method
		// writes only to the views it fills.
		tvalbum = (TextView) v.findViewById(R.id.album);
		tvartist =(TextView) v.findViewById(R.id.artist);
		tvnumberofalbums =(TextView) v.findViewById(R.id.nofalbums);
		tvnumberoftracks = (TextView) v.findViewById(R.id.tracknum); 

		// The query has to run before builder.setTitle below, because it is what assigns title.
		if(albumid == -1){
			performArtistQuery();
		}else{
			performArtistAlbumQuery();
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				 // cancel rather than dismiss, so that the OnCancelListener fires and the host
				 // activity finishes.
				 alertDialog.cancel();
			}
		});


		alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// Dropping the managed dialog keeps the activity from restoring it, and finish
				// closes the empty host activity.
				removeDialog(2);
				finish();
			}
		});
		alertDialog.setView(v);

		return alertDialog;
	}
	
	/**
	 * Makes two queries: artist name and album/track counts from the Artists table, then the album
	 * name of every track by this artist from the Media table. The album names are deduplicated
	 * and sorted. Any exception is printed and leaves the remaining views unset.
	 */
	private void performArtistQuery(){
		try{
			String[] cols1 = new String[] {MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
			
			String[] cols2 = new String[] {MediaStore.Audio.Media.ALBUM};
			String where = "_id=?";
			String[] whereVal ={String.valueOf(artistid)};

			Cursor mCursor =getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols1, where, whereVal, null);

			if (mCursor != null) {
				mCursor.moveToFirst();
				title = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
				// The "<unknown>" literal is swapped for the localized unknown-artist string, and
				// that string is also used as the dialog title.
				if(title.equals("<unknown>"))title = getString(R.string.unknown_artist_name);
				tvartist.setText(title);

				int nofalbums = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

				int noftracks = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

				tvnumberofalbums.setText(String.valueOf(nofalbums));

				if(noftracks!=0){
					tvnumberoftracks.setText(String.valueOf(noftracks));
				}else{
					tvnumberoftracks.setText(String.valueOf(0));
				}

				mCursor.close();
			}

			where = "artist_id=?";
			// Reuses the same one-element argument array, now bound to the artist_id column of the
			// Media table.
			whereVal[0]= String.valueOf(artistid);
			mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols2, where, whereVal, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

			if (mCursor != null) {
				mCursor.moveToFirst();
				int size = mCursor.getCount();
				int count = 0;
				String temp = "";

				// One row yields that row's album; several rows are deduplicated; zero rows leave
				// temp empty and the album view untouched.
				if (size == 1) {
					temp = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					if(temp.equals("<unknown>"))temp = getString(R.string.unknown_album_name);
				}
				else if(size>1){
					// Collect distinct album names, then list them sorted
					HashMap<String, Integer> hm = new HashMap<String, Integer>();
					do { 
						String al = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
						if(al.equals("<unknown>"))al = getString(R.string.unknown_album_name);
						// Only the map keys matter: putting an album name again overwrites its
						// entry, so each name appears once.
						hm.put(al, count);
						count++;

					} while (mCursor.moveToNext());
					Set<String> sectionLetters = hm.keySet();

					ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
					String[] tempa = new String[sectionList.size()];
					// Example: tracks on albums "B", "A", "B" give the keys {A, B}, which sort and
					// join into "A;\nB" with no trailing separator.
					Collections.sort(sectionList);
					sectionList.toArray(tempa);
					temp="";
					int length = tempa.length;
					for(int i = 0; i < length; i++){
						temp +=tempa[i];
						if(i!=length-1){
							temp+=";\n";
						}
					}
				}

				// The album text is set only when at least one track matched.
				if(size!=0){
					mCursor.close();
					tvalbum.setText(temp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every track matching both artist and album. Album title and artist name come from the
	 * first row, and the track count is the row count. Any exception is swallowed silently, with
	 * no log.
	 */
	private void performArtistAlbumQuery(){
		try{
			String[] selectionargs1 = new String[] {
					MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST };
			String selectionA = "artist_id=? AND album_id=?";
			String[] selectionargsArtistAlbum = { String.valueOf(artistid), String.valueOf(albumid)};

			Cursor cur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectionargs1,
					selectionA, selectionargsArtistAlbum, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

			cur.moveToFirst();
			title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			if(title.equals("<unknown>"))title = getString(R.string.unknown_album_name);
			tvalbum.setText(title);
			tvnumberoftracks.setText(String.valueOf(cur.getCount()));
			String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			if(artist.equals("<unknown>"))artist = getString(R.string.unknown_artist_name);
			tvartist.setText(artist);
			cur.close();

		}catch(Exception e){}
	}
}
