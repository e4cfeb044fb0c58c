/*
 * Shows a details popup for one audio item in the device media store, picked by a long id that the
 * launching intent carries in its extras under "id". onCreate shrinks the host activity's window
 * and calls showDialog(4), and the framework then calls onCreateDialog. onCreateDialog inflates
 * the details layout, binds its text views to fields and calls performQuery to fill them before it
 * builds the AlertDialog. performQuery reads file facts from the media store, and for paths ending
 * in .mp3 it reads the header and tag fields with jaudiotagger. Cancelling the dialog removes it
 * and finishes the activity.
 */
package com.evnelio.app.mp3cscp.songtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class SongsInfoDialog extends Activity {

	/**
	 * Media store row id, used as the only selection argument in performQuery.
	 */
	long itemid;
	AlertDialog alertDialog;
	TextView tvPath, tvTitle, tvArtist, tvDisName, tvDuration, tvSize,
			tvAlbum, tvTrack, tvYear, tvDataAdd, tvDataMod, mimetype,
			tvheader, tvGener;
	View header_view;
	/**
	 * Set by performQuery from the TITLE column and then used as the dialog title, so it stays
	 * null if no row matches.
	 */
	String title;
	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A zero-size window leaves only the dialog visible on screen.
		getWindow().setLayout(0, 0);

		Bundle bundlecount = this.getIntent().getExtras();
		// Bundle.getLong returns 0 when the "id" key is absent.
		itemid = bundlecount.getLong("id");
		// The same id 4 is passed to removeDialog in the cancel listener, while onCreateDialog
		// ignores its id argument.
		showDialog(4);

	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	protected Dialog onCreateDialog(int id) {

		LayoutInflater li = this.getLayoutInflater();
		View view = li.inflate(R.layout.alertdialog_songs_details, null);

		tvPath = (TextView) view.findViewById(R.id.path);
		tvTitle = (TextView) view.findViewById(R.id.title);
		tvDisName = (TextView) view.findViewById(R.id.displayname);
		tvArtist = (TextView) view.findViewById(R.id.artist);
		tvDuration = (TextView) view.findViewById(R.id.duration);
		tvSize = (TextView) view.findViewById(R.id.size);
		tvAlbum = (TextView) view.findViewById(R.id.album);
		tvTrack = (TextView) view.findViewById(R.id.tracknum);
		tvYear = (TextView) view.findViewById(R.id.year);
		tvDataAdd = (TextView) view.findViewById(R.id.datadded);
		tvDataMod = (TextView) view.findViewById(R.id.datamodified);
		mimetype = (TextView) view.findViewById(R.id.mimetype);
		tvheader = (TextView) view.findViewById(R.id.header);
		tvGener = (TextView) view.findViewById(R.id.genre);
		header_view = view.findViewById(R.id.header_view);
		
		// This must run after the findViewById calls, because it writes to those views, and before
		// setTitle, because it sets title.
		performQuery();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// cancel rather than dismiss, so the OnCancelListener below runs and
						// closes the activity.
						alertDialog.cancel();
					}
				});

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Removing the cached dialog makes a later showDialog(4) build it again, and
				// finish closes the invisible host activity.
				SongsInfoDialog.this.removeDialog(4);
				finish();
			}
		});
		alertDialog.setView(view);
		return alertDialog;

	}

	private void performQuery() {

		String[] projection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
				MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.MIME_TYPE };
		// The id is bound as an argument instead of being joined into the selection text.
		String constraint = "_id=?";
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
						constraint,
						new String[] { String.valueOf(itemid) }, null);

		if (cursor != null) {
			try {
			int pathColumn = cursor.getColumnIndex(projection[0]);
			int titleColumn = cursor.getColumnIndex(projection[1]);
			int displayNameColumn = cursor.getColumnIndex(projection[2]);
			int artistColumn = cursor.getColumnIndex(projection[3]);
			int durationColumn = cursor.getColumnIndex(projection[4]);
			int sizeColumn = cursor.getColumnIndex(projection[5]);
			int albumColumn = cursor.getColumnIndex(projection[6]);
			int trackColumn = cursor.getColumnIndex(projection[7]);
			int yearColumn = cursor.getColumnIndex(projection[8]);
			int dataaddColumn = cursor.getColumnIndex(projection[9]);
			int datamodColumn = cursor.getColumnIndex(projection[10]);
			int mimeColumn = cursor.getColumnIndex(projection[11]);
			// date format dd/MM/yyyy
			SimpleDateFormat timeadd = new SimpleDateFormat("dd/MM/yyyy",Locale.US);

			// With no matching row the views keep their inflated text, and the finally block still
			// closes the cursor.
			if (!cursor.moveToFirst()) {
				return;
			}
			// media store dates are in seconds
			Date timeAdd = new Date(Long.parseLong(cursor
					.getString(dataaddColumn)) * 1000L);
			// One formatter serves both dates, so added and modified share the dd/MM/yyyy pattern.
			String DataAdded = timeadd.format(timeAdd);

			Date timeMod = new Date(Long.parseLong(cursor
					.getString(datamodColumn)) * 1000L);
			String DataMod = timeadd.format(timeMod);

			// converting milliseconds to a timer string
			String tempTime = UtilitiesClass.milliSecondsToTimer(cursor
					.getLong(durationColumn));
			// convert size in mb
			long Size2 = cursor.getLong(sizeColumn);

			float MEGABYTE = 1024 * 1024;
			// Example: 3,670,016 bytes / 1,048,576 = 3.5, which the "#.##" pattern shows as "3.5
			// MB".
			float b = (Size2 / MEGABYTE);

			// The pattern keeps at most two decimals and drops trailing zeros, so 5.0 prints as
			// "5".
			DecimalFormat df = new DecimalFormat("#.##");
			String size = df.format(b);
			String path = cursor.getString(pathColumn);

			tvPath.setText(path);
			tvDisName.setText(cursor.getString(displayNameColumn));
			tvDuration.setText(tempTime + " min");
			tvSize.setText(size + " MB");
			tvDataAdd.setText(DataAdded);
			tvDataMod.setText(DataMod);
			mimetype.setText(cursor.getString(mimeColumn));

			title = cursor.getString(titleColumn);
			//getting data from header
			try {
				// The path is lowercased first, so ".MP3" also takes this branch.
				if (path.toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
					// Any read or cast failure jumps to the outer catch, which hides the header
					// section.
					MP3File mHeader = (MP3File) AudioFileIO.read(new File(path));
					MP3AudioHeader mDetails = mHeader.getMP3AudioHeader();
					String mMPEGlayer = mDetails.getMpegLayer();
					String mversion = mDetails.getMpegVersion();
					String bitrate = String
							.valueOf((mDetails.getBitRateAsNumber()))
							+ " kbps";
					String channel = mDetails.getChannels();
					String samplingrate = String
							.valueOf((mDetails.getSampleRateAsNumber()))
							+ " Hz";
					// Example layout: version, layer, bitrate in kbps, channels and sample rate in
					// Hz, joined by single spaces.
					String Header = mversion + " " + mMPEGlayer + " "
							+ bitrate + " " + channel + " " + samplingrate;
					tvheader.setText(Header);

					Tag tag = mHeader.getTag();
					// Each tag field has its own try, so a failure on one field blanks only its
					// view and the remaining fields are still read.
					try {					
						
						String temptitle = tag.getFirst(FieldKey.TITLE);					
						tvTitle.setText((temptitle.length()>0) ? temptitle : "");
						
						
					} catch (Exception e) {
						tvTitle.setText("");
						
					}
					try {					
						
						String tempartist = tag.getFirst(FieldKey.ARTIST);					
						tvArtist.setText((tempartist.length()>0) ? tempartist : "");
						
					} catch (Exception e) {
						tvArtist.setText("");
						
					}
					
					try {					
						
						String tempalbum = tag.getFirst(FieldKey.ALBUM);					
						tvAlbum.setText((tempalbum.length()>0) ? tempalbum : "");
						
					} catch (Exception e) {
						tvAlbum.setText("");
						
					}
					
					try {					
						
						String tempgener = tag.getFirst(FieldKey.GENRE);					
						tvGener.setText((tempgener.length()>0) ? tempgener : "");
						
					} catch (Exception e) {
						tvGener.setText("");
						
					}
					
					try {					
						String tempyear = tag.getFirst(FieldKey.YEAR);					
						tvYear.setText((tempyear.length()>0) ? tempyear : "");
						
					} catch (Exception e) {
						tvYear.setText("");
						
					}
					
					try {					
						
						String temptrack = tag.getFirst(FieldKey.TRACK);					
						tvTrack.setText((temptrack.length()>0) ? temptrack : "");
						
					} catch (Exception e) {
						tvTrack.setText("");
						
					}

				} else {
					// Files that are not MP3 get no header line, and their tag-style fields come
					// from the media store columns.
					header_view.setVisibility(View.GONE);

					tvTitle.setText(title);

					String artist = cursor.getString(artistColumn);
					// The media store's "<unknown>" placeholder is replaced with the app's own
					// string.
					if (artist.equals("<unknown>")) {
						artist = getString(R.string.unknown_artist_name);
					}
					tvArtist.setText(artist);
					String album = cursor.getString(albumColumn);
					if (album.equals("<unknown>")) {
						album = getString(R.string.unknown_album_name);
					}
					tvAlbum.setText(album);
					// Track and year are shown exactly as the media store stores them.
					tvTrack.setText(cursor.getString(trackColumn));
					tvYear.setText(cursor.getString(yearColumn));		 

				}

			} catch (Exception e) {
				
				e.printStackTrace();
				
				// Text already set before the failure stays shown, and only the header section is
				// hidden.
				header_view.setVisibility(View.GONE);

			}

			} finally {
				// This close also runs on the early return when no row matched.
				cursor.close();
			}

		}

	}
}
