/*
 * Shows a dialog with an album's cover, name, track count and artist or artists, read from
 * MediaStore. The caller sets the album id and, optionally, an artist id before the dialog is
 * shown, and both ids are saved and restored across recreation. Each time onCreateDialog runs,
 * loadAlbumInfo runs its two queries against the current ids and fills the name, artist and count
 * fields, and createDialog then copies those fields into the inflated layout. Nothing else is kept
 * between recreations.
 */
package app.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.dialog.BaseDialog;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;

public class AlbumDetailsDialog extends BaseDialog
{
    private String artistName;
    private String albumName;
    /**
     * -1 until setAlbumId is called or onCreate restores it; it is used both in the query
     * selections and to look up the cached cover file.
     */
    private long albumId=-1;
    /**
     * Only values above zero add an artist filter, so the default -1 means all artists of the
     * album.
     */
    private long artistId=-1;
    private int trackCount;

    private static void cancelDialog(AlertDialog dialog, DialogInterface dialogInterface, int which)
    {
        dialog.cancel();
    }

    /**
     * Runs two queries: the album table for name and song count, then the media table for the
     * artists of the matching tracks. A field is left as it was when its query returns null or no
     * rows.
     */
    private void loadAlbumInfo(Context context)
    {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.Albums._ID);
        selection.append("= ");
        selection.append(albumId);

        int albumNameIdx;
        int albumTrackCountIdx;
        int artistNameIdx;
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // On Q and later the artist id is added to the selection on the plain albums URI; on older
        // releases the artist-scoped albums URI is queried instead and the selection stays
        // album-only.
        if (artistId > 0)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                selection.append(" AND ");
                selection.append(MediaStore.Audio.Artists.Albums.ARTIST_ID);
                selection.append(" = ");
                selection.append(artistId);
            }
            else
            {
                uri=MediaStore.Audio.Artists.Albums.getContentUri("external",artistId);
            }
        }
        String[] ALBUM_PROJECTION=new String[]
                {
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                };
        Cursor cursor = context.getContentResolver()
                .query(uri, ALBUM_PROJECTION, selection.toString(), null, null);
        if (null!=cursor)
        {
            if (cursor.moveToFirst())
            {
                albumNameIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                albumTrackCountIdx = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                albumName = cursor.getString(albumNameIdx);// get the name of the album
                // MediaStore's "<unknown>" marker is swapped for the localized unknown-album
                // label.
                if (albumName.equals("<unknown>"))
                    albumName = context.getString(R.string.unknown_album_name);
                trackCount = cursor.getInt(albumTrackCountIdx);
            }
            cursor.close();
        }
        // Clears the builder so it can hold the track-level selection for the second query.
        selection.delete(0,selection.length());
        selection.append(MediaStore.Audio.Media.ALBUM_ID);
        selection.append(" = ");
        selection.append(albumId);
        if (artistId>0)
        {
            selection.append(" AND ");
            selection.append(MediaStore.Audio.Media.ARTIST_ID);
            selection.append(" = ");
            selection.append(artistId);
        }
        // Returns one row per matching track, ordered by title key, so one artist can appear on
        // many rows.
        cursor = context.getContentResolver()
                .query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        , new String[]
                                {
                                        MediaStore.Audio.Media.ARTIST
                                }
                        , selection.toString()
                        , null
                        , MediaStore.Audio.Media.TITLE_KEY);
        if (null!=cursor)
        {
            // Every row is read from the first, and with zero rows neither branch runs and
            // artistName keeps its earlier value.
            cursor.moveToFirst();
            int numArtist = cursor.getCount();
            artistNameIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            // Only a single row uses its artist directly; with several rows the names are merged
            // below.
            if (numArtist==1)
            {
                artistName = cursor.getString(artistNameIdx);
                if (artistName.equals("<unknown>"))
                    artistName = context.getString(R.string.unknown_artist_name);
            }
            else if (numArtist>1)
            {
                // collect distinct artist names, sorted and joined one per line
                HashMap<String,Integer> map = new HashMap<>();
                int i=0;
                do
                {
                    String artist = cursor.getString(artistNameIdx);
                    if (artist.equals("<unknown>"))
                        artist = context.getString(R.string.unknown_artist_name);
                    map.put(artist,i++);
                }while(cursor.moveToNext());
                Set<String> keys = map.keySet();
                List<String> list = new ArrayList<>(keys);
                String[] artists = new String[list.size()];
                Collections.sort(list);
                list.toArray(artists);

                StringBuilder artistBuilder = new StringBuilder();
                for (String s : artists) {
                    artistBuilder.append(s);
                    artistBuilder.append(",\n");
                }
                // Drops the trailing ",\n" left by the loop; for rows B, A, B the sorted keys give
                // "A,\nB". More than one row means at least one key, so len is at least 2.
                int len = artistBuilder.length();
                artistBuilder.delete(len-2,len);
                artistName = artistBuilder.toString();
            }

            cursor.close();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the ids are saved, because the display fields are reloaded from MediaStore when the
        // dialog is rebuilt.
        outState.putLong("albumId", albumId);
        outState.putLong("artistId", artistId);
        super.onSaveInstanceState(outState);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return createDialog();
    }
    public void setAlbumId(long albumId)
    {
        this.albumId = albumId;
    }
    public void setArtistId(long artistId)
    {
        this.artistId = artistId;
    }
    /**
     * With no attached activity it returns an empty dialog from the builder and skips loading.
     * Otherwise it loads the album data first, so the fields are filled before they are put into
     * the views.
     */
    public AlertDialog createDialog()
    {
        Context context = getActivity();
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.EPlayer_AlertDialog);
        if (null==context)
            return builder.create();

        AlertDialog dialog;
        loadAlbumInfo(context);
        View view = View.inflate(context,R.layout.alertdialog_album_details,null);
        ImageView icon=view.findViewById(R.id.icon);
        TextView iconText = view.findViewById(R.id.title);
        File albumFile = AlbumArtCache.getAlbumFile(context, albumId);
        // A cached file whose path ends with the cache's temporary suffix is not decoded, and the
        // placeholder icon is shown in its place.
        if (albumFile.exists() && !albumFile.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX))
        {
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inPreferredConfig= Bitmap.Config.ARGB_8888;
            icon.setImageBitmap(BitmapFactory.decodeFile(albumFile.getAbsolutePath(), opt));
        }
        else
            icon.setImageResource(R.drawable.ic_unknown_album);
        iconText.setText(albumName);

        TextView albumText=view.findViewById(R.id.album);
        TextView detailsText=view.findViewById(R.id.details);
        TextView trackCountText=view.findViewById(R.id.tracknum);

        albumText.setText(albumName);
        detailsText.setText(artistName);
        trackCountText.setText(String.valueOf(trackCount));
        builder.setView(view);
        dialog=builder.create();
        // The negative button only cancels the dialog, and touching outside the dialog also
        // cancels it.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dismiss),
                (dialogInterface, which) -> cancelDialog(dialog, dialogInterface, which));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the ids here, before onCreateDialog runs, so a recreated dialog queries the
        // same album and artist.
        if (null!=savedInstanceState)
        {
            albumId = savedInstanceState.getLong("albumId");
            artistId = savedInstanceState.getLong("artistId");
        }
    }
}
