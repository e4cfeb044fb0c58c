/*
 * Binds rows of a MediaStore artists cursor into grid cells or list rows, showing each artist's
 * name, track count and cached artwork, and tracks a multi-selection of artist ids. The owning
 * fragment pushes state in through setters (filter text, scale type, selection mode, click
 * listeners). The adapter calls back into the fragment to report the selected count and to switch
 * navigation when the all-selected state flips. Column indices are cached only in changeCursor, so
 * bindView and the position lookups depend on a non-null cursor having been passed there first.
 * newView builds one ViewHolder per inflated view, and bindView reuses it on every rebind.
 */
package app.artist;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.signature.ObjectKey;

import app.dialog.ViewSortDialog;

class ArtistAdapter extends SimpleCursorAdapter {

    private final String unknownArtistName;
    /**
     * An empty value is handled like "Fit center" by the list-mode switch in bindView.
     */
    private String scaleType = "";
    private boolean selectionMode = false;
    private boolean allSelected = false;
    private View.OnClickListener optionsClickListener;
    private View.OnClickListener playClickListener;
    /**
     * Stays -1 until cacheColumnIndices runs. getColumnIndex also returns -1 for a column the
     * cursor lacks.
     */
    private int idColumn = -1;
    private int artistColumn = -1;
    private int trackCountColumn = -1;
    private int albumCountColumn = -1;
    private ArtistGridFragment fragment;
    /**
     * Counts selected ids that exist in the current cursor. It is compared with getCount to decide
     * the all-selected state, so it must be recounted whenever the cursor changes.
     */
    private int checkedCount;
    private String filterText = "";
    private final ForegroundColorSpan highlightSpan;
    private final boolean isListMode;
    private final Locale locale;

    ArtistAdapter(Context context, int layout, Cursor cursor, String[] from,
                  int[] to, int flags, ArtistGridFragment fragment) {

        super(context, layout, cursor, from, to, flags);

        unknownArtistName = context.getString(R.string.unknown_artist_name);

        selectedIds = new ArrayList<>();
        this.fragment = fragment;

        // Read once here. Switching between grid and list needs a new adapter, which setupGrid
        // creates.
        isListMode = fragment.getViewMode().equals("_list");

        locale = Locale.getDefault();

        // Initialize highlight color for search matches
        int[] colorAttrs = new int[]{R.attr.colorHighlighted};
        // A fresh TypedValue's data is 0, so no explicit style is given and the attribute resolves
        // from the context's theme. If the theme lacks it, the colorHighlighted color resource is
        // the fallback.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, colorAttrs);
        int highlightColor = a.getColor(0, context.getResources().getColor(R.color.colorHighlighted));
        a.recycle();
        highlightSpan = new ForegroundColorSpan(highlightColor);
    }

    /**
     * Cache column indices from cursor.
     * Called when cursor changes so the indices match the new cursor.
     */
    private void cacheColumnIndices(Cursor cursor) {
        // Also resets checkedCount; changeCursor recounts it right after when selection mode is
        // on.
        if (cursor != null) {
            idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
            artistColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            trackCountColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            albumCountColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            checkedCount = 0;
        }
    }

    private void clearSelection() {
        checkedCount = 0;
        allSelected = false;
        selectedIds.clear();
    }

    /**
     * Reports to the fragment only on a real transition, so repeated calls with the same value are
     * no-ops.
     */
    private void updateAllSelected(boolean isSelected) {
        if (isSelected == allSelected) return;
        allSelected = isSelected;
        fragment.setNavigationEnabled(isSelected);
    }

    /**
     * Moves the adapter's shared cursor, so callers must not rely on its position afterwards. A
     * null name or MediaStore.UNKNOWN_STRING maps to the localized unknown-artist text.
     */
    public String getArtist(int position) {
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        String name = cursor.getString(artistColumn);
        return name == null || name.equals(MediaStore.UNKNOWN_STRING) ? unknownArtistName : name;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        long itemId = cursor.getLong(idColumn);
        int numSongs = cursor.getInt(trackCountColumn);

        // Drives setSelected on the title further down, marking the artist that MusicUtils reports
        // as current.
        boolean isCurrentArtist = itemId == MusicUtils.getCurrentArtistId();
        String artistName = cursor.getString(artistColumn);
        if (artistName == null || artistName.equals(MediaStore.UNKNOWN_STRING)) {
            artistName = unknownArtistName;
        }
        holder.title.setText(artistName);

        // Highlight search text if filtering
        if (!TextUtils.isEmpty(filterText)) {
            // Lower-cases the stored filter in place, and match indices from the lower-cased name
            // are applied to the original. Example: filter "Bea" and name "The Beatles" give "bea"
            // found at 4, end 7, so "Bea" is coloured. This lines up only while lower-casing keeps
            // the string length.
            filterText = filterText.toLowerCase(locale);
            final int start = artistName.toLowerCase(locale).indexOf(filterText);
            if (start != -1) {
                final int end = start + filterText.length();
                Spannable highlightedText = new SpannableString(artistName);
                highlightedText.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(highlightedText, TextView.BufferType.SPANNABLE);
            }
        }

        holder.songCount.setText(String.valueOf(numSongs));

        // Set selection state
        if (selectionMode) {
            // itemId is boxed to Long for contains, which compares by value against the stored
            // Long ids.
            if (selectedIds.contains(itemId)) {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox_selected);
                holder.checkBackground.setVisibility(View.VISIBLE);
            } else {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox);
                holder.checkBackground.setVisibility(View.GONE);
            }
        } else {
            holder.optionsButton.setImageResource(R.drawable.vd_more);
            holder.checkBackground.setVisibility(View.GONE);
        }

        // Highlight current artist
        holder.title.setSelected(isCurrentArtist);

        // Load artist art
        File artFile = AlbumArtCache.getArtistFile(context, itemId);

        // Apply scale type for grid mode
        if (!isListMode) {
            // In grid mode the ImageView's own scale type controls sizing, and Glide gets no
            // transform.
            ViewSortDialog.applyScaleType(holder.icon, scaleType);
        } else {
            // Restores the layout's original scale type, captured in newView, because a recycled
            // row may still carry FIT_XY from the "Stretched" case.
            holder.icon.setScaleType(holder.iconScaleType);
        }

        // A file whose path ends in the temp suffix is treated as not ready and gets the
        // placeholder.
        if (artFile.exists() && !artFile.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            // Including lastModified in the cache signature makes Glide reload once the file is
            // replaced. Example: id 42 with lastModified 1000 gives "artist_42.1000".
            ObjectKey key = new ObjectKey(
                "artist_" + itemId + "." + artFile.lastModified()
            );
            RequestBuilder<Drawable> request = Glide.with(fragment).load(artFile);

            if (isListMode) {
                // A scale type matching none of these cases leaves the request without a transform
                // or size override.
                switch (scaleType) {
                    case "Fit center":
                    case "":
                        // Decodes to a 150-pixel target and rounds corners with a 25-pixel radius.
                        request = request.transform(new FitCenter(), new RoundedCorners(25))
                                .override(150);
                        break;
                    case "Center cropped":
                        request = request.transform(new CenterCrop(), new RoundedCorners(25))
                                .override(150);
                        break;
                    case "Stretched":
                        request = request.transform(new RoundedCorners(25))
                                .override(150);
                        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            }

            request.placeholder(R.drawable.ic_unknown_artist)
                .signature(key)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);
        } else {
            // Only a completely absent file calls the fragment's openSearch; a temp file just
            // shows the placeholder.
            if (!artFile.exists()) {
                fragment.openSearch();
            }
            // Cancels any pending Glide load on this recycled view so a previous artist's image
            // cannot arrive later.
            Glide.with(fragment).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.ic_unknown_artist);
        }
    }

    /**
     * Returns the adapter's own list, not a copy; it holds Long artist ids.
     */
    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The superclass closes the previous cursor here.
        super.changeCursor(cursor);

        if (cursor != null) {
            cacheColumnIndices(cursor);
        }

        // Only the count is rebuilt; ids no longer in the cursor stay in selectedIds. Example: 3
        // selected ids, and a new cursor of 5 artists contains 2 of them. That gives checkedCount
        // 2, so the state is not all selected.
        final int totalItems = getCount();
        if (selectionMode) {
            if (totalItems == 0) {
                updateAllSelected(false);
            } else {
                // Count how many selected items still exist
                checkedCount = 0;
                for (int i = 0; i < getCount(); i++) {
                    long id = getItemId(i);
                    if (selectedIds.contains(id)) checkedCount++;
                }
                updateAllSelected(checkedCount == getCount());
            }
        }
    }

    /**
     * getItem positions the cursor at the row and returns it.
     */
    int getAlbumCount(int position) {
        final Cursor cursor = (Cursor) getItem(position);
        return cursor.getInt(albumCountColumn);
    }

    /**
     * Selects every row when not all are selected, otherwise deselects every row. Ids are added
     * only if missing, so the list gets no duplicates.
     */
    void toggleSelectAll() {
        if (getCount() == 0) return;

        final boolean selected = !allSelected;
        for (int i = 0; i < getCount(); i++) {
            long itemId = getItemId(i);
            if (selected) {
                if (!selectedIds.contains(itemId)) selectedIds.add(itemId);
            } else {
                selectedIds.remove(itemId);
            }
        }

        // After the loop every row is selected or none is, so the count can be set directly.
        checkedCount = selected ? getCount() : 0;
        updateAllSelected(checkedCount == getCount());
        fragment.updateSelectedCount(selectedIds.size());
        notifyDataSetChanged();
    }

    /**
     * remove takes the boxed Long as an object, so it removes by value, not by index.
     */
    void toggleSelection(int position) {
        long itemId = getItemId(position);
        if (selectedIds.contains(itemId)) {
            selectedIds.remove(itemId);
            checkedCount--;
        } else {
            selectedIds.add(itemId);
            checkedCount++;
        }
        fragment.updateSelectedCount(selectedIds.size());
        // Example: 4 rows with 3 selected; selecting the fourth gives checkedCount 4 == getCount,
        // so the all-selected state turns on.
        updateAllSelected(checkedCount == getCount());
        notifyDataSetChanged();
    }

    public void setFragment(ArtistGridFragment f) {
        fragment = f;
    }

    public void setOptionsClickListener(View.OnClickListener options) {
        optionsClickListener = options;
    }

    public void setPlayClickListener(View.OnClickListener play) {
        playClickListener = play;
    }

    /**
     * Rebinds every visible row so the new scale type shows at once.
     */
    public void setScaleType(String type) {
        scaleType = type;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new value takes effect on the next bind, which follows the
     * re-query in queryArtists.
     */
    void setFilter(String filter) {
        filterText = filter;
    }

    /**
     * Leaving selection mode drops every selected id and resets the counters.
     */
    void setSelectionMode(boolean set) {
        selectionMode = set;
        if (!selectionMode) clearSelection();
        notifyDataSetChanged();
    }

    private final ArrayList selectedIds;

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates the layout passed to the constructor.
        View view = super.newView(context, cursor, parent);

        final ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(R.id.title);
        holder.dot = view.findViewById(R.id.dot);
        holder.songCount = view.findViewById(R.id.song_count);
        holder.extraDetails = view.findViewById(R.id.extra_details);
        holder.icon = view.findViewById(R.id.icon);
        // Saved so bindView can restore it in list mode after a "Stretched" image changes it.
        holder.iconScaleType = holder.icon.getScaleType();
        holder.checkBackground = view.findViewById(R.id.id_check_box_bg);
        holder.playButton = view.findViewById(R.id.play_item);
        holder.optionsButton = view.findViewById(R.id.item_options);
        // Listeners are read when the view is created, so the setters must run before the first
        // newView; setupGrid calls them before setAdapter.
        holder.playButton.setOnClickListener(playClickListener);
        holder.optionsButton.setOnClickListener(optionsClickListener);

        // Hide extra details
        holder.extraDetails.setVisibility(View.GONE);
        // The dot view is optional in the row layouts, hence the null check.
        if (holder.dot != null) holder.dot.setVisibility(View.GONE);

        view.setTag(holder);
        return view;
    }

    /**
     * Caches a row's child views so bindView avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView dot;
        TextView songCount;
        TextView extraDetails;
        ImageView icon;
        ImageView.ScaleType iconScaleType;
        ImageView checkBackground;
        ImageButton playButton;
        ImageButton optionsButton;
    }
}
