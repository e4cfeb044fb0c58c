/*
 * Builds a dismissible dialog showing one media-store artist's name, picture, album and track
 * counts, and that artist's album titles. buildDialog calls loadArtistInfo, which fills the name,
 * count and summary fields from two content-resolver queries, then copies those fields into an
 * inflated layout. The artist id comes from setArtistId and is written to the saved-state bundle;
 * onCreate reads it back, so a recreated dialog queries the same artist.
 */
package app.artist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.DebugLog;
import com.evnelio.app.mp3cscp.helperclass.MediaLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import app.dialog.BaseDialog;

public class ArtistDetailsDialog extends BaseDialog {

    /**
     * -1 means no artist has been set; only setArtistId or a saved-state restore replaces it.
     */
    private long artistId = -1;
    private String artistName;
    /**
     * Empty when no tracks match, the plain title when there is one distinct album, otherwise a
     * numbered list with one title per line.
     */
    private String albumSummary;
    private int albumCount;
    private int trackCount;

    /**
     * Backs the Dismiss button; the interface and button index are ignored and the captured dialog
     * is cancelled.
     */
    private static void cancelDialog(AlertDialog dialog,DialogInterface dialogInterface,
                                     int which) {
        dialog.cancel();
    }

    /**
     * Any exception from either query, including reading a row from an empty cursor, is logged and
     * swallowed, so fields not yet assigned keep their previous values.
     */
    private void loadArtistInfo(final Context context,final long artistId) {
        try {
            Cursor cursor;

            cursor=context.getContentResolver()
                    .query(Artists.EXTERNAL_CONTENT_URI,
                            new String[]{Artists.ARTIST, Artists.NUMBER_OF_ALBUMS,
                                    Artists.NUMBER_OF_TRACKS},Artists._ID + "=?",
                            new String[]{String.valueOf(artistId)},null
                    );

            if(null!=cursor) {
                int artist,numOfAlbums,numOfTracks;

                try {
                cursor.moveToFirst();
                artist = cursor.getColumnIndex(Artists.ARTIST);
                numOfAlbums = cursor.getColumnIndex(Artists.NUMBER_OF_ALBUMS);
                numOfTracks = cursor.getColumnIndex(Artists.NUMBER_OF_TRACKS);

                this.artistName =cursor.getString(artist);
                // MediaStore reports a missing tag as UNKNOWN_STRING, so it is swapped for the
                // localized label; album titles get the same treatment below.
                if(artistName.equals(MediaStore.UNKNOWN_STRING))
                    artistName =context.getString(R.string
                            .unknown_artist_name);

                this.albumCount =cursor.getInt(numOfAlbums);
                this.trackCount =cursor.getInt(numOfTracks);
                } finally {
                cursor.close();
                }
            }//if

            // Selects every track row for this artist, with appendHiddenFilter adding to the
            // clause before the query runs.
            final StringBuilder selbuilder=new StringBuilder("artist_id= "+artistId);

            MediaLookup.appendHiddenFilter(context,selbuilder);

            cursor =context.getContentResolver()
                    .query(Media.EXTERNAL_CONTENT_URI,new String[]{Media.ALBUM},
                            selbuilder.toString(),null,Media.DEFAULT_SORT_ORDER
                    );

            if(null!=cursor) {
                int count,albumTitle,nl;
                String title;

                cursor.moveToFirst();
                count=cursor.getCount();
                // Reset first so that a query with no rows leaves an empty summary rather than
                // text from an earlier load.
                this.albumSummary="";
                albumTitle=cursor.getColumnIndex(Media.ALBUM);

                if(count==1) {
                    this.albumSummary=cursor.getString(albumTitle);
                    if(albumSummary.equals(MediaStore.UNKNOWN_STRING))
                        albumSummary=context.getString(R.string.unknown_album_name);

                } else if(count>1) {
                    //duplicates can occur so we can't directly copy these in array.
                    final HashMap<String,Integer> tmpmap=new HashMap<>();
                    // Only the map's key set is read, so the map acts as a set of distinct titles:
                    // track albums B, A, B give the keys {A, B}.
                    int i=0;

                    do {
                        title = cursor.getString(albumTitle);
                        if (title.equals(MediaStore.UNKNOWN_STRING))
                            title=context.getString(R.string
                                            .unknown_album_name);

                        tmpmap.put(title, i++);
                    } while(cursor.moveToNext());

                    //Now we have a good list with no duplicates.
                    final Set<String> keyset=tmpmap.keySet();
                    final ArrayList<String> tmplist=new ArrayList<>(keyset);
                    final int n = tmplist.size();
                    final String albums[]=new String[n];

                    // Uses natural String order, which is case-sensitive, so titles starting with
                    // an uppercase letter come before lowercase ones.
                    Collections.sort(tmplist);
                    tmplist.toArray(albums);//add the list to array.

                    // Many tracks can share one album, which leaves a single distinct title; it is
                    // shown without numbering.
                    if(n==1)
                        this.albumSummary =albums[0];
                    else {
                        final StringBuilder sb=new StringBuilder();

                        // nl is the 1-based number printed before each title, so A and B give the
                        // lines "1. A" and "2. B", each followed by a newline.
                        for(i=0,nl=1;i<n;i++,nl++) {
                            final String album=albums[i];
                            sb.append(nl);
                            sb.append(". ");
                            sb.append(album);
                            sb.append('\n');
                        }
                        // n is at least 2 here, so the builder is never empty and the newline
                        // after the last title can be removed.
                        nl=sb.length();
                        sb.delete(nl-1,nl);

                        this.albumSummary =sb.toString();
                    }
                }//else if

                cursor.close();
            }//if
        } catch(Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outstate) {
        // The key must match the one read back in onCreate.
        outstate.putLong("artistId",artistId);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return buildDialog();
    }

    /**
     * Call this before the dialog is built; otherwise the queries use the -1 placeholder.
     */
    public void setArtistId(final long id) {
        this.artistId=id;
    }

    public AlertDialog buildDialog() {
        final Context context=getContext();

        final AlertDialog.Builder builder=new AlertDialog.Builder(context,
                R.style.EPlayer_AlertDialog);

        // Without a context no query or inflation can run, so a dialog with only the style applied
        // is returned.
        if(null==context) return builder.create();

        // Must run before the views are filled, because they read the fields it sets.
        loadArtistInfo(context,artistId);

        final View view=View.inflate(context,
                R.layout.alertdialog_artist_details,null
        );

        final ImageView icon=view.findViewById(R.id.icon);
        final TextView title=view.findViewById(R.id.title);

        final File f= AlbumArtCache.getArtistFile(context,artistId);

        // If the cached file is missing or its path ends with the cache's temporary suffix, the
        // placeholder artwork is shown instead of decoding the file.
        if(!f.exists() || f.getAbsolutePath()
                .endsWith(AlbumArtCache.TEMP_SUFFIX)
                ) {
            icon.setImageResource(R.drawable.ic_unknown_artist);
        } else {
            final BitmapFactory.Options options=new BitmapFactory
                    .Options();

            options.inPreferredConfig= Bitmap.Config.ARGB_8888;
            icon.setImageBitmap(BitmapFactory.decodeFile(
                    f.getAbsolutePath(),options));
        }

        title.setText(this.artistName);

        final TextView album=view.findViewById(R.id.album);
        final TextView maintitle=view.findViewById(R.id.details);

        final TextView notitle=view.findViewById(R.id.nofalbums);
        final TextView totitle=view.findViewById(R.id.tracknum);

        // The artist name appears in both the header and the details field.
        maintitle.setText(this.artistName);
        album.setText(this.albumSummary);
        notitle.setText(String.valueOf(this.albumCount));
        totitle.setText(String.valueOf(this.trackCount));

        final AlertDialog dialog=builder.create();

        dialog.setView(view);
        // The button is added to the already-created dialog, so the listener can capture that
        // dialog and cancel it through cancelDialog.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,context.getString(R.string.dismiss),
                (dialogInterface, which) -> cancelDialog(dialog,dialogInterface,which)
        );
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation, so the id set by setArtistId is kept in that case.
        if(null!=savedInstanceState)
            this.artistId=savedInstanceState.getLong("artistId");
    }
}//class
