/*
 * Backs a song list with a MediaStore audio cursor and supports a checkbox selection mode.
 * getColumnIndices caches column positions, builds one index letter per row and resets the per-row
 * check list whenever a cursor arrives. The AdapterHolder owns the current cursor, receives the
 * selected count after each selection change and gets the results of the async QueryHandler.
 * bindView draws each row from the cached indices: album art or a check mark, title, artist,
 * duration and a now-playing marker. The row getters at the end move the holder's shared cursor
 * before reading it.
 */
package com.evnelio.app.mp3cscp.myadapter;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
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
import com.evnelio.app.mp3cscp.helperclass.UtilitiesClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SongsAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Holds one uppercase letter per cursor row, in row order, taken from the title; it is rebuilt
     * on every cursor change.
     */
    String[] sections;
    /**
     * True means the next selectoggle checks every row; it turns false once the selected count
     * equals the row count.
     */
    public boolean isselect = true;
    private int selectedCount = 0;

    boolean isCheckBoxRequired = false;

    /**
     * Column positions are cached once per cursor by getColumnIndices and stay -1 until a non-null
     * cursor arrives.
     */
    private int mTitleIndex = -1;
    private int mArtistNameIndex = -1;
    private int mAlbumIdx = -1;
    private int mDuration = -1;
    private int mIdx = -1;
    private boolean isHide = false;

    private AdapterHolder adapterHolder;
    /**
     * Has one entry per row: the row's own position when checked, -1 when not, so bindView tests
     * itemChecked.get(position) == position.
     */
    ArrayList<Integer> itemChecked;


    private AsyncQueryHandler mQueryHandler;
    private DisplayImageOptions options;

    public SongsAdapter(Context context, int layout, Cursor c, String[] from,
                        int[] to, boolean isHidesongSelected, AdapterHolder adapterHolder) {
        super(context, layout, c, from, to);

        this.adapterHolder = adapterHolder;
        isHide = isHidesongSelected;
        itemChecked = new ArrayList<Integer>();
        mQueryHandler = new QueryHandler(context.getContentResolver());

        getColumnIndices(c);

        // A failed image load falls back to the unknown-album drawable; RGB_565 uses 2 bytes per
        // pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_unknown_album)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();



    }

    /**
     * Must run before views are bound for a cursor, because bindView and the getters read the
     * indices set here; a null cursor leaves every earlier value in place.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {
            sections = new String[cursor.getCount()];
            try {
                // Playlist-member cursors carry the song id in AUDIO_ID, and plain media cursors
                // only have _ID, so the catch lets the same adapter serve both.
                mIdx = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (Exception ex) {
                mIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }
            mTitleIndex = cursor.getColumnIndex(Audio.AudioColumns.TITLE);
            mArtistNameIndex = cursor.getColumnIndex(Audio.AudioColumns.ARTIST);
            mAlbumIdx = cursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID);
            mDuration = cursor.getColumnIndex(Audio.AudioColumns.DURATION);

            // Each row starts unchecked, so a new cursor drops the earlier selection;
            // selectedCount is not reset here.
            itemChecked.clear();

            for (int i = 0; i < cursor.getCount(); i++) {
                itemChecked.add(i, -1);
            }

            if (cursor != null && cursor.getCount() > 0) {
                int count = 0;
                cursor.moveToFirst();
                do {

                    // A missing or "<unknown>" title is indexed under "U".
                    String str = cursor.getString(mTitleIndex);
                    if (str == null || str.equals("<unknown>")) {
                        str = "U";
                    }

                    // The letter comes from the first character, e.g. "abba" gives "a", which
                    // becomes "A" after the default-locale uppercasing.
                    String ch = str.substring(0, 1);
                    ch = ch.toUpperCase(Locale.getDefault());
                    sections[count++] = ch;
                } while (cursor.moveToNext());
            }
        }
    }

    public AsyncQueryHandler getQueryHandler() {
        return mQueryHandler;
    }

    /**
     * Flips one row between checked and unchecked, then pushes the new count to the holder and
     * redraws. Example with 3 rows: checking the third row while two are checked makes the count
     * 3, so isselect turns false.
     */
    public void setItemChecked(int position) {

        if (itemChecked.get(position) == -1) {
            itemChecked.set(position, position);
            selectedCount++;
        } else {
            itemChecked.set(position, -1);
            if (selectedCount != 0)
                selectedCount--;
        }
        isselect = selectedCount == getCount() ? false : true;
        adapterHolder.setSelectCount(selectedCount);
        notifyDataSetChanged();
    }

    /**
     * Only updates the count and the select-all flag; the check list, the holder and the views are
     * left as they are.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        isselect = selectedCount == getCount() ? false : true;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public ArrayList<Integer> getList() {
        return itemChecked;
    }

    /**
     * Keeps the given list itself as the live check state, so later changes through either
     * reference affect both.
     */
    public void setList(ArrayList<Integer> checkList) {
        this.itemChecked = checkList;
        notifyDataSetChanged();
    }

    /**
     * Hiding the checkboxes clears every check. Showing them keeps the list, and both paths reset
     * the count to 0 and report it.
     */
    public void showCheckBox(boolean value) {

        isCheckBoxRequired = value;
        if (!value) {
            itemChecked.clear();
            for (int i = 0; i < adapterHolder.getCursor().getCount(); i++) {
                itemChecked.add(i, -1);
            }
            isselect = true;
        }
        selectedCount = 0;
        adapterHolder.setSelectCount(selectedCount);
        notifyDataSetChanged();

    }

    /**
     * Checks all rows or clears all rows depending on isselect, sizing the list from the holder's
     * cursor, then flips the flag.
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

    public boolean isCheckBoxVisible() {
        return isCheckBoxRequired;
    }

    /**
     * Leaves the shared cursor at index, and this also holds for every row getter below.
     */
    public String getTrackName(int index) {
        adapterHolder.getCursor().moveToPosition(index);
        return adapterHolder.getCursor().getString(mTitleIndex);
    }

    @Override
    public void changeCursor(Cursor cursor) {

        // While the activity is finishing, the new cursor is closed and treated as null, so no
        // rows are bound to it.
        if (this.adapterHolder.getActivity().isFinishing() && cursor != null) {
            cursor.close();
            cursor = null;
        }
        // The same cursor passed again causes no rebind. Indices are recomputed before
        // super.changeCursor, because that call leads to bindView, which needs them.
        if (cursor != this.adapterHolder.getCursor()) {
            adapterHolder.setCursor(cursor);
            getColumnIndices(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.artist = (TextView) view.findViewById(R.id.artist);
        viewHolder.duration = (TextView) view.findViewById(R.id.duration);
        viewHolder.nowPlaying = (ImageView) view
                .findViewById(R.id.nowplaying_indicator);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.drag = (ImageView) view.findViewById(R.id.drag_handle);
        // Only layouts that have a drag handle show it, and it stays hidden when isHide is set.
        if (viewHolder.drag != null) {

            int visible = isHide ? View.GONE : View.VISIBLE;
            viewHolder.drag.setVisibility(visible);
        }
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        int position = cursor.getPosition();

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.position = position;
        // A checked row shows a check mark in place of its album art, but only while selection
        // mode is on.
        if (isCheckBoxRequired && itemChecked.get(position) == position) {
            viewHolder.icon.setImageResource(R.drawable.ic_checked);
        } else {
            // Album art is looked up as a file named from the row's album id plus ".120.120" in
            // the album art directory.
            File fileToSave = ArtManager.getFileofArt(ArtManager.ALBUM_DIR,
                    ArtManager.ALBUM_ART + cursor.getLong(mAlbumIdx)
                            + ".120.120");
            if (fileToSave.exists()) {
                if (adapterHolder.getImageLoader().isInited()) {
                    ImageView artwork = viewHolder.icon;
                    adapterHolder.getImageLoader().displayImage("file:///" + fileToSave.getAbsolutePath(), artwork, options, null);
                }
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_unknown_album);
            }
        }
        viewHolder.title.setText(cursor.getString(mTitleIndex));
        viewHolder.artist.setText(cursor.getString(mArtistNameIndex));
        long duration = cursor.getLong(mDuration);
        String lableDuration = UtilitiesClass.milliSecondsToTimer(duration);
        viewHolder.duration.setText(lableDuration);

        // In isHide mode a row is marked playing when its song id matches the current audio id.
        if (isHide) {
            if (MusicUtils.getCurrentAudioId() == cursor.getLong(mIdx)) {
                viewHolder.nowPlaying.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nowPlaying.setVisibility(View.INVISIBLE);
            }
        } else {

            // Otherwise a row is marked playing when its cursor position equals the playback
            // service's queue position.
            if (adapterHolder.isShowNowplaying()) {
                try {
                    if (MusicUtils.sService != null
                            && MusicUtils.sService.getQueuePosition() == cursor
                            .getPosition()) {
                        viewHolder.nowPlaying.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.nowPlaying.setVisibility(View.INVISIBLE);
                    }
                } catch (RemoteException ex) {
                    // The remote call failed, so the marker keeps whatever visibility the recycled
                    // view had.
                    ex.printStackTrace();
                }
            } else {
                viewHolder.nowPlaying.setVisibility(View.INVISIBLE);
            }

        }
    }


    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * There is one section per row, so section i maps directly to row i.
     */
    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Stored as the row view's tag by newView, so bindView skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView artist;
        TextView duration;
        ImageView nowPlaying;
        ImageView icon;
        ImageView drag;
        int position;
    }

    /**
     * The artist id and album name columns are looked up on each call, not cached like the other
     * columns.
     */
    public long getArtistID(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getLong(c.getColumnIndex(Audio.Media.ARTIST_ID));
    }

    public String getArtistName(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getString(mArtistNameIndex);
    }

    public long getAlbumID(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getLong(mAlbumIdx);
    }

    public long getDuration(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getLong(mDuration);
    }

    public String getAlbumName(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getString(c.getColumnIndex(Audio.Media.ALBUM));
    }

    public long getSongID(int position) {
        Cursor c = adapterHolder.getCursor();
        c.moveToPosition(position);
        return c.getLong(mIdx);
    }

    @SuppressLint("HandlerLeak")
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A finished async query hands its cursor to the holder, which manages what happens
            // next.
            if (adapterHolder != null) {
                adapterHolder.initCursor(cursor);
            }
        }
    }


}
