/*
 * Binds genre rows from a MediaStore genres cursor into grid cells or list rows, showing each
 * genre's name, artwork and a per-row options or checkbox button. Column indexes are cached
 * whenever a cursor is swapped in, and bindView uses them with the filter text, the playing genre
 * name and the selected-id list to choose highlighting and icons. Selection state (selectedIds,
 * selectedCount, allSelected) is changed through the toggle methods, changeCursor and
 * setSelectionMode, and each change of allSelected is reported to the host fragment. Click
 * listeners must be set before rows are created, because newView attaches them once per view.
 */
package app.genre;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import app.dialog.ViewSortDialog;

import com.bumptech.glide.signature.ObjectKey;

class GenreAdapter extends SimpleCursorAdapter {

    /**
     * Indexes of the _ID and NAME columns in the current cursor; they stay -1 until
     * cacheColumnIndices runs, and bindView and getTitleAt read them without checking.
     */
    private int idColumn = -1;
    private int nameColumn = -1;
    private View.OnClickListener optionsClickListener;
    private View.OnClickListener playClickListener;
    /**
     * Raw name of the genre now playing, refreshed on every notifyDataSetChanged and compared
     * before the unknown-name substitution in bindView.
     */
    private String playingName = "";
    /**
     * Genre ids (boxed longs) picked in selection mode; ids stay here even when a new cursor no
     * longer contains them.
     */
    private ArrayList selectedIds;
    private boolean selectionMode = false;
    private boolean allSelected = false;
    /**
     * Number of selected ids present in the current cursor; allSelected is meant to be true when
     * it equals getCount().
     */
    private int selectedCount;
    private String filterText = "";
    private String scaleType = "";
    /**
     * True when the host's view mode is "_list" at construction; it never changes afterwards, so a
     * different view mode needs a new adapter.
     */
    private final boolean listMode;
    private final String unknownName;
    private final ForegroundColorSpan highlightSpan;
    private final Locale locale;
    private GenreGridFragment host;

    GenreAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, GenreGridFragment host) {
        super(context, layout, cursor, from, to, flags);
        String grid = "_list";
        unknownName = context.getString(R.string.unknown_genre_name);
        selectedIds = new ArrayList();
        this.host = host;
        listMode = host.getViewMode().equals(grid);
        locale = Locale.getDefault();
        TypedValue colorValue = new TypedValue();
        int[] attrs = {R.attr.colorHighlighted};
        // Reads colorHighlighted from the theme; when it does not resolve, the colorHighlighted
        // color resource is used instead.
        TypedArray a = context.obtainStyledAttributes(colorValue.data, attrs);
        int color = a.getColor(0, context.getResources().getColor(R.color.colorHighlighted));
        a.recycle();
        highlightSpan = new ForegroundColorSpan(color);
    }

    /**
     * Looks up column positions once per cursor so bindView does not search by name on each row.
     * It resets selectedCount, which changeCursor recounts when selection mode is on.
     */
    private void cacheColumnIndices(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        idColumn = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
        nameColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
        selectedCount = 0;
    }

    private void clearSelection() {
        selectedCount = 0;
        allSelected = false;
        selectedIds.clear();
    }

    /**
     * Stores the flag and calls host.setNavigationEnabled only on an actual change, so repeated
     * calls with the same value do nothing.
     */
    private void updateAllSelected(boolean newValue) {
        if (newValue == allSelected) {
            return;
        }
        allSelected = newValue;
        host.setNavigationEnabled(newValue);

    }

    /**
     * Moves the adapter's cursor to the position and returns the stored NAME, so an unknown genre
     * comes back as stored rather than as unknownName.
     */
    String getTitleAt(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(nameColumn);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();
        long genreId = cursor.getLong(idColumn);
        String name = cursor.getString(nameColumn);

        // Decided on the raw name, before the "<unknown>" replacement below.
        boolean playing = false;
        if (name.equals(playingName)) {
            playing = true;
        }

        // The literal "<unknown>" name is displayed as the unknown_genre_name string.
        if (name.equals("<unknown>")) {
            name = unknownName;
        }        

        holder.title.setText(name);

        //Highlight the search text
        if (!TextUtils.isEmpty(filterText)) {
            // Lowercased in place, so later binds reuse the lowered text. Matching is
            // case-insensitive and only the first occurrence is colored: filter "ro" on "Rock"
            // gives startPos 0 and endPos 2, coloring "Ro".
            filterText = filterText.toLowerCase(locale);
            int startPos = name.toLowerCase(locale).indexOf(filterText);
            if (startPos != -1) {
                int endPos = startPos + filterText.length();
                Spannable spannable = new SpannableString(name);
                spannable.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }

        // In selection mode the options button becomes a checkbox icon and the checkbox background
        // shows only for selected ids; outside it the button shows the overflow icon.
        if (selectionMode) {
            if (selectedIds.contains(genreId)) {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox_selected);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox);
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.optionsButton.setImageResource(R.drawable.vd_more);
            holder.checkBox.setVisibility(View.GONE);
        }

        // The selected state of the title view marks the genre that is playing.
        holder.title.setSelected(playing);

        // Grid cells take the user's scale type; list rows start at FIT_CENTER, and only the
        // Stretched case below switches them to FIT_XY.
        if (!listMode) {
            ViewSortDialog.applyScaleType(holder.icon, scaleType);
        } else {
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        File artwork = AlbumArtCache.getGenreFile(context, genreId);
        // A missing file, or one whose path ends in TEMP_SUFFIX, shows the default icon. Clearing
        // first cancels any Glide load still pending for this recycled view so it cannot replace
        // the placeholder later.
        if (!artwork.exists() || artwork.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            Glide.with(host).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.ic_unknown_genre);
        } else {
            // The signature includes the file's modification time, so rewriting the artwork file
            // makes Glide load it again instead of using its cached copy.
            ObjectKey signature = new ObjectKey("genre_" + genreId + "." + artwork.lastModified());
            RequestBuilder<Drawable> request = Glide.with(host).load(artwork);
            // List rows load a 150 px image with 25 px rounded corners, and an empty scaleType
            // behaves like Fit center; any other value adds no transform. Grid cells get no
            // transform here and rely on the ImageView scale type set above.
            if (listMode) {
                switch (scaleType) {
                    case "Center cropped":
                        request = request.transform(new CenterCrop(), new RoundedCorners(25)).override(150);
                        break;
                    case "Fit center":
                        request = request.transform(new FitCenter(), new RoundedCorners(25)).override(150);
                        break;
                    case "Stretched":
                        request = request.transform(new RoundedCorners(25)).override(150);
                        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case "":
                        request = request.transform(new FitCenter(), new RoundedCorners(25)).override(150);
                        break;
                }
            }
            request.placeholder(R.drawable.ic_unknown_genre)
                .signature(signature)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);
        }
    }

    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    /**
     * After the swap, counts how many stored ids appear in the new cursor. Example: selected {3,
     * 7} and new rows with ids 3 and 5 give selectedCount 1 of 2, so allSelected becomes false. An
     * empty cursor just clears allSelected.
     */
    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        if (c != null) {
            cacheColumnIndices(c);
        }
        int count = getCount();
        if (selectionMode) {
            if (count == 0) {
                updateAllSelected(false);
            } else {
                selectedCount = 0;
                for (int i = 0; i < getCount(); i++) {
                    long id = getItemId(i);
                    if (selectedIds.contains(id)) {
                        selectedCount++;
                    }
                }
                updateAllSelected(selectedCount == getCount());
            }
        }

    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Selects every row in the current cursor, or deselects them when all were selected. Ids
     * outside the current cursor are left as they are, and the host is told selectedIds.size(),
     * which includes them.
     */
    void toggleSelectAll() {
        if (getCount() == 0) {
            return;
        }
        boolean newSelect = !allSelected;
        long id;
        for (int i = 0; i < getCount(); i++) {
            id = getItemId(i);
            if (newSelect) {
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            } else {
                selectedIds.remove(id);
            }
        }
        if (newSelect) {
            selectedCount = getCount();
        } else {
            selectedCount = 0;
        }

        updateAllSelected(selectedCount == getCount());
        host.updateSelectedCount(selectedIds.size());
        notifyDataSetChanged();
    }

    /**
     * Flips one row's membership and keeps selectedCount in step, then reports the new size and
     * re-evaluates the all-selected flag.
     */
    void toggleSelection(int position) {
        long id = getItemId(position);
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            selectedCount--;
        } else {
            selectedIds.add(id);
            selectedCount++;
        }
        host.updateSelectedCount(selectedIds.size());
        updateAllSelected(selectedCount == getCount());
        notifyDataSetChanged();
    }

    public void setHost(GenreGridFragment host) {
        this.host = host;
    }

    public void setOptionsClickListener(View.OnClickListener optionsClickListener) {
        this.optionsClickListener = optionsClickListener;
    }

    public void setPlayClickListener(View.OnClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    /**
     * Rebinds so visible rows pick up the new scale type.
     */
    public void setScaleType(String type) {
        scaleType = type;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind by itself; queryGenres calls it before starting the query, so rows bound
     * from the new cursor use the new text.
     */
    void setFilter(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Leaving selection mode drops every selected id and resets both counters.
     */
    void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the holder once per view. The two row layouts differ: where a song-count or details
     * container exists it is hidden as a whole, otherwise the single text view is hidden.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View item = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.title = item.findViewById(R.id.title);
        holder.songCount = item.findViewById(R.id.song_count);
        holder.songCountContainer = item.findViewById(R.id.song_count_container);
        if (holder.songCountContainer != null) {
            holder.songCountContainer.setVisibility(View.GONE);
        } else {
            holder.songCount.setVisibility(View.GONE);
        }

        holder.extraDetails = item.findViewById(R.id.extra_details);
        holder.icon = item.findViewById(R.id.icon);
        holder.checkBox = item.findViewById(R.id.id_check_box_bg);
        holder.playButton = item.findViewById(R.id.play_item);
        holder.optionsButton = item.findViewById(R.id.item_options);
        holder.detailsContainer = item.findViewById(R.id.details_container);

        // The listeners are captured now, so setters called after a view exists do not reach that
        // view.
        holder.playButton.setOnClickListener(playClickListener);
        holder.optionsButton.setOnClickListener(optionsClickListener);

        if (holder.detailsContainer != null) {
            holder.detailsContainer.setVisibility(View.GONE);
        } else {
            holder.extraDetails.setVisibility(View.GONE);
        }

        item.setTag(holder);
        return item;
    }

    /**
     * Refreshes the playing genre name before the rows rebind, so the title marking follows
     * playback.
     */
    @Override
    public void notifyDataSetChanged() {

        playingName = MusicUtils.getPlayingGenreName(host.getContext());

        super.notifyDataSetChanged();
    }

    static class ViewHolder {

        TextView title;
        TextView songCount;
        TextView extraDetails;
        ImageView icon;
        ImageView checkBox;
        ImageButton playButton;
        ImageButton optionsButton;
        View detailsContainer;
        View songCountContainer;

    }
}
