/*
 * Binds song rows from a cursor into list items. Each row shows the title and artist, highlighting
 * the first match of the filter text, plus the duration, an optional date added, rating stars from
 * a map of song id to rating, and a checkbox-style options button in selection mode. Column
 * indices are cached when changeCursor runs, and bindView reads them. Selection state is kept in
 * three parts: selectedIds holds song ids, checkedCount holds how many of them are in the current
 * cursor, and allSelected is derived from these two. Toggles report the selected count and the
 * all-selected state to the MediaListFragment listener.
 */
package app.songlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.songlist2.MediaListFragment;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;
import com.evnelio.app.mp3cscp.helperclass.SongCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SongListAdapter extends SimpleCursorAdapter {
    // 缓存ViewHolder减少findViewById调用
    static class ViewHolder {
        TextView titleView;
        TextView detailsView; // artist and album
        TextView dateAddedView;
        TextView durationView;
        ImageView iconView;
        ImageView checkBoxBg;
        ImageButton optionsButton;
        LinearLayout ratingContainer;
        ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
    }

    private final String unknownAlbumName;
    private final String unknownArtistName;

    /**
     * Number of rows of the current cursor whose id is in selectedIds. It is compared with
     * getCount to derive allSelected.
     */
    private int checkedCount;
    /**
     * Holds song ids boxed as Long. It can keep ids that are not in the current cursor, and
     * getSelectedIds hands it out live.
     */
    private final ArrayList selectedIds;
    private final MediaListFragment selectionListener;

    private boolean selectionMode = false;
    private boolean allSelected = false;
    private boolean showDateAdded = false;

    /**
     * bindView lower-cases this in place on first non-empty use. It must not be null, since
     * bindView calls isEmpty on it.
     */
    private String filterText = "";
    private final Locale locale;

    /**
     * These indices stay -1 until changeCursor runs updateColumnIndices, the only place that sets
     * them. bindView and the position getters read them.
     */
    private int titleColumn = -1;
    private int artistColumn = -1;
    private int albumIdColumn = -1;
    private int durationColumn = -1;
    private int dateAddedColumn = -1;
    private int idColumn = -1;

    /**
     * newView applies this only when it is positive, so -1 means no default icon.
     */
    private int defaultIconRes = -1;

    /**
     * newView attaches this to each row's options button. Views created earlier keep the listener
     * that was set at that time.
     */
    private View.OnClickListener optionsClickListener;

    private final ForegroundColorSpan highlightSpan;
    /**
     * Maps a Long song id to a Float rating. bindRating reads it, setRatings replaces it and
     * setRating updates one entry.
     */
    private HashMap ratingsMap;

    /**
     * Constructor
     *
     * @param context The context
     * @param layout The row view layout file
     * @param cursor The cursor
     * @param from A list of column names representing the data
     *            to bind to the UI. Can be null if the cursor is not
     *            available yet.
     * @param to a list of Views to bind the data to, typically TextViews. Can be null if the
     *            cursor is not available yet.
     * @param flags Flags used to determine the behavior of the adapter
     * @param selListener Listener notified of selection changes
     * @see android.widget.SimpleCursorAdapter#SimpleCursorAdapter(Context,
     *      int, Cursor, String[], int[], int)
     */
    public SongListAdapter(Context context, int layout, Cursor cursor,
                           String[] from, int[] to, int flags,
                           MediaListFragment selListener) {

        super(context, layout, cursor, from, to, flags);

        unknownAlbumName = context.getString(R.string.unknown_album_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        selectedIds = new ArrayList();
        selectionListener = selListener;
        locale = Locale.getDefault();

        final TypedValue typedvalueattr = new TypedValue();

        final TypedArray a = context.obtainStyledAttributes(typedvalueattr.data, new int[]{R.attr.colorHighlighted});
        // Falls back to R.color.colorHighlighted when the attribute does not resolve. recycle must
        // follow the read to release the TypedArray.
        int highlightedColor = a.getColor(0, context.getResources().getColor(R.color.colorHighlighted, context.getTheme()));
        a.recycle();

        // One span object is shared by every row that highlights a match.
        highlightSpan = new ForegroundColorSpan(highlightedColor);

        ratingsMap = new HashMap();
    }

    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            // _ID is required and throws if it is missing. The other columns give -1 when absent.
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            dateAddedColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            // Reset here. changeCursor recounts it afterwards, but only in selection mode.
            checkedCount = 0;
        }
    }

    /**
     * Clear the current selected items
     */
    private void clearSelection() {
        checkedCount = 0;
        allSelected = false;
        selectedIds.clear();
    }

    /**
     * Updates the all-selected state and notifies the listener
     * when it changes.
     * 
     * @param atr The new value
     */
    private void setAllSelected(boolean atr) {
    	// The listener hears only real changes, so repeated calls with the same value do nothing.
    	if (atr != allSelected) {
    		allSelected = atr;
    		selectionListener.setNavigationEnabled(allSelected);
    	}
    }

    private void bindRating(long id, ViewHolder holder) {
        // The raw map's value is cast to float, which needs a Float stored under the boxed Long
        // id.
        final float rating = ratingsMap.isEmpty() ? 0 :
                ratingsMap.get(id) != null ? (float)ratingsMap.get(id) : 0;
        if (rating > 0) {
            int s1 = R.drawable.vd_star_empty;
            int s2 = R.drawable.vd_star_empty;
            int s3 = R.drawable.vd_star_empty;
            int s4 = R.drawable.vd_star_empty;
            int s5 = R.drawable.vd_star_empty;

            // Only exact half steps from 0.5 to 5 pick stars. For example, 3.5 gives three full
            // stars, a half fourth star and an empty fifth. Any other positive value, such as 2.3,
            // leaves all five empty while the container is still shown.
            if (rating == .5f) {
                s1 = R.drawable.vd_star_half;
            } else if (rating == 1) {
                s1 = R.drawable.vd_star;
            } else if (rating == 1.5f) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star_half;
            } else if (rating == 2) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
            } else if (rating == 2.5f) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star_half;
            } else if (rating == 3) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star;
            } else if (rating == 3.5f) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star;
                s4 = R.drawable.vd_star_half;
            } else if (rating == 4) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star;
                s4 = R.drawable.vd_star;
            } else if (rating == 4.5f) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star;
                s4 = R.drawable.vd_star;
                s5 = R.drawable.vd_star_half;
            } else if (rating == 5) {
                s1 = R.drawable.vd_star;
                s2 = R.drawable.vd_star;
                s3 = R.drawable.vd_star;
                s4 = R.drawable.vd_star;
                s5 = R.drawable.vd_star;
            }
            holder.ratingStar1.setImageResource(s1);
            holder.ratingStar2.setImageResource(s2);
            holder.ratingStar3.setImageResource(s3);
            holder.ratingStar4.setImageResource(s4);
            holder.ratingStar5.setImageResource(s5);
            holder.ratingContainer.setVisibility(View.VISIBLE);
        } else {
            // Zero, negative or missing ratings hide the stars entirely.
            holder.ratingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     *      android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView stored the holder in the tag, so every bound view must come from newView.
        final ViewHolder holder = (ViewHolder) view.getTag();
        final int position = cursor.getPosition();

        String title;
        try {
            title = cursor.getString(titleColumn);
        } catch (CursorIndexOutOfBoundsException ex) {
            cursor.moveToPosition(position- 1);
            title = cursor.getString(titleColumn);
        }

        String artist = cursor.getString(artistColumn);
        if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
            artist = unknownArtistName;
        }

        if (filterText.isEmpty()) {
            holder.titleView.setText(title);
            holder.detailsView.setText(artist);
        } else {
            // Writes the lower-cased filter back to the field, so title and artist are compared
            // against it and later binds reuse it.
            filterText = filterText.toLowerCase(locale);

            // Only the first match is highlighted. Example: title "Hello World" with filter "wor"
            // gives index 6 and end 9, so characters 6 to 8 are coloured.
            final int indexOfFilter = title.toLowerCase(locale).indexOf(filterText);
            if (indexOfFilter != -1) {
                int end = indexOfFilter + filterText.length() * 1;

                final Spannable spannableTitle = new SpannableString(title);
                spannableTitle.setSpan(highlightSpan, indexOfFilter, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The ellipsize and single-line settings are applied only in this branch, and they
                // stay on the recycled view afterwards.
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.titleView.setMaxLines(1);
                holder.titleView.setText(spannableTitle, TextView.BufferType.SPANNABLE);
            } else {
                holder.titleView.setText(title);
            }

            final int indexOfFilterA = artist.toLowerCase(locale).indexOf(filterText);
            if (indexOfFilterA != -1) {
                int end = indexOfFilterA + filterText.length() * 1;

                final Spannable spannableA = new SpannableString(artist);
                spannableA.setSpan(highlightSpan, indexOfFilterA, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.detailsView.setEllipsize(TextUtils.TruncateAt.END);
                holder.detailsView.setMaxLines(1);
                holder.detailsView.setText(spannableA, TextView.BufferType.SPANNABLE);
            } else {
                holder.detailsView.setText(artist);
            }
        }

        holder.durationView.setText(PlayerUtils.formatDuration(cursor.getLong(durationColumn)));

        final long itemId = cursor.getLong(idColumn);
        holder.titleView.setSelected(MusicUtils.getCurrentSongId() == itemId);
        // dateAddedView is made visible only in newView, so this text shows only on views created
        // while the flag was on.
        if (showDateAdded) {
            holder.dateAddedView.setText(PlayerUtils.formatDate(cursor.getLong(dateAddedColumn)));
        }

        // In selection mode the options button doubles as a checkbox, showing the checked icon and
        // background for ids in selectedIds.
        if (selectionMode) {
            if (selectedIds.contains(itemId)) {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox_selected);
                holder.checkBoxBg.setVisibility(View.VISIBLE);
            } else {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox);
                holder.checkBoxBg.setVisibility(View.GONE);
            }
        } else {
            holder.optionsButton.setImageResource(R.drawable.vd_more);
            holder.checkBoxBg.setVisibility(View.GONE);
        }

        bindRating(itemId, holder);
    }

    /**
     * @param position The adapter position
     * @return Returns the album id of the item selected
     */
    public long getAlbumId(int position) {
        // The position getters move the shared adapter cursor to the given position and leave it
        // there.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getLong(albumIdColumn);
    }

    /**
     * @param position The adapter position
     * @return Returns the album name of the item selected
     */
    public String getAlbum(int position) {
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        // The ALBUM index is looked up on each call rather than cached, and getColumnIndex gives
        // -1 if the projection lacks it.
        String album = cursor.getString(cursor
                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
        if (album == null || album.equals(MediaStore.UNKNOWN_STRING)) {
            album = unknownAlbumName;
        }
        return album;
    }

    /**
     * @param position The adapter position
     * @return Returns the artist id of the item selected
     */
    public long getArtistId(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
    }

    /**
     * @param position The adapter position
     * @return Returns the artist name of the item selected
     */
    public String getArtist(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        String artist = cursor.getString(artistColumn);
        if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
        	artist = unknownArtistName;
		}
        return artist;
    }

    /**
     * @return Returns the selected ids list
     */
    public ArrayList getSelectedIds() {
        // Returns the live list, not a copy, so changes made by the caller alter the adapter's
        // selection.
        return selectedIds;
    }

    /**
     * @param position The adapter position
     * @return Returns the title of the item
     */
    public String getTitle(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(titleColumn);
    }

    /**
     * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Indices are refreshed after super swaps in the new cursor, because getCount and
        // getItemId now read that cursor.
        updateColumnIndices(cursor);
        int cursorSize = getCount();
        if (selectionMode) {
            if (cursorSize == 0) {
                setAllSelected(false);
            } else {
                // Counts only selected ids that exist in the new cursor. Example: selectedIds
                // {5,9} and a cursor with ids 5 and 7 give checkedCount 1 of 2, so allSelected
                // becomes false.
                checkedCount = 0;
                for (int i = 0; i < getCount(); i++) {
                    final long id = getItemId(i);
                    if (selectedIds.contains(id)) {
                        checkedCount++;
                    }
                }
                setAllSelected(checkedCount == getCount());
            }
        }
    }

    /**
     * @return {@code true} if the adapter is in selection mode
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Moves an item in the underlying cursor.
     *
     * @param from The current position
     * @param to The new position
     */
    public void moveItem(int from, int to) {
        ((SongCursor)getCursor()).moveItem(from, to);
    }

    /**
     * @param which The position to remove
     */
    public void removeItem(int which) {
        ((SongCursor)getCursor()).removeItem(which);
    }

    /**
     * Toggle select all and unselect all
     */
    public void toggleSelectAll() {
        if (getCount() == 0) {
            return;
        }
        // Selects every row when not all are selected, and otherwise unselects every row.
        boolean select = !allSelected;
        for (int i = 0; i < getCount(); i++) {
            final long id = getItemId(i);
            if (select) {
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            } else {
                // id is a long, so it boxes to Long and remove(Object) removes by value. An int
                // here would remove by index instead.
                selectedIds.remove(id);
            }
        }
        // selectedIds can still hold ids from other cursors, so the count sent to the listener can
        // exceed getCount.
        checkedCount = select ? getCount() : 0;
        setAllSelected(checkedCount == getCount());
        selectionListener.updateSelectedCount(selectedIds.size());
        notifyDataSetChanged();
    }

    /**
     * @param position The adapter position to select or unselect
     */
    public void toggleSelection(int position) {
        long id = getItemId(position);
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            checkedCount--;
        } else {
            selectedIds.add(id);
            checkedCount++;
        }
        selectionListener.updateSelectedCount(selectedIds.size());
        // Example: with 3 rows and 2 checked, selecting the third makes checkedCount 3, so
        // allSelected turns true and the listener enables navigation.
        setAllSelected(checkedCount == getCount());
        notifyDataSetChanged();
    }

    /**
     * @param iconResId The default icon to set
     */
    public void setDefaultIconRes(int iconResId) {
        defaultIconRes = iconResId;
    }

	/**
	 * @see android.widget.CursorAdapter#newView(Context, Cursor,
	 *      ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each view's lookups run once, here. bindView reuses them through the view tag.
        final View view = super.newView(context, cursor, parent);

        final ViewHolder holder = new ViewHolder();
        holder.titleView = view.findViewById(R.id.title);
        holder.iconView = view.findViewById(R.id.icon);
        holder.detailsView = view.findViewById(R.id.details);
        holder.dateAddedView = view.findViewById(R.id.dateAdded);
        holder.durationView = view.findViewById(R.id.duration);
        holder.checkBoxBg = view.findViewById(R.id.id_check_box_bg);
        holder.optionsButton = view.findViewById(R.id.item_options);
        holder.ratingContainer = view.findViewById(R.id.ratingContainer);
        holder.ratingStar1 = view.findViewById(R.id.rating_btn_1);
        holder.ratingStar2 = view.findViewById(R.id.rating_btn_2);
        holder.ratingStar3 = view.findViewById(R.id.rating_btn_3);
        holder.ratingStar4 = view.findViewById(R.id.rating_btn_4);
        holder.ratingStar5 = view.findViewById(R.id.rating_btn_5);

        if (defaultIconRes > 0) {
            holder.iconView.setImageResource(defaultIconRes);
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // Visibility is set only at creation, so views made while the flag was off keep the
        // layout's default.
        if (showDateAdded) {
            holder.dateAddedView.setVisibility(View.VISIBLE);
        }

        holder.optionsButton.setOnClickListener(optionsClickListener);
        view.setTag(holder);
        return view;
	}

    public void setOptionsClickListener(View.OnClickListener listener) {
        optionsClickListener = listener;
    }

    /**
     * Replaces the map without a refresh. A null map would make bindRating throw at isEmpty.
     */
    public void setRatings(HashMap map) {
        ratingsMap = map;
    }

    /**
     * @param text The filter string
     */
    public void setFilterText(String text) {
        // Nothing is refreshed here, so the new text applies on the next bind.
        filterText = text;
    }

    /**
     * @param mode {@code true} to enter selection mode
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        if (!selectionMode) {
            // Leaving selection mode drops every selected id, so entering it again starts empty.
            clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * @param which {@code true} to enable the date added indicator
     */
    public void setShowDateAdded(boolean which) {
        // Affects only views created and bound afterwards, with no refresh.
        showDateAdded = which;
    }

    public void setRating(long id, float r) {
        // The id boxes to Long and r to Float, the types bindRating reads.
        ratingsMap.put(id, r);
        notifyDataSetChanged();
    }
}
