/*
 * Binds rows of a media cursor into list items for a browser screen that shows either songs or
 * folders, depending on the callback fragment's song mode. changeCursor caches column indices and
 * recounts the selection. newView builds a ViewHolder once per row view, and bindView fills it:
 * the title with filter highlight, artist and album or parent folder and song count, duration,
 * star rating, checkbox state and album art through Glide. Selection is held as BrowserItem
 * id-and-path pairs in a list shared with the fragment, next to a running count that decides
 * whether everything is selected. In song mode row 0 is a back entry that is drawn bare and
 * skipped by select-all.
 */
package app.browser2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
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
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import com.evnelio.app.mp3cscp.helperclass.MusicUtils;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class SongBrowserAdapter extends SimpleCursorAdapter {

    /**
     * Selected rows as BrowserItem id-and-path pairs; getSelectedItems hands out this same list,
     * so callers see every change made here.
     */
    private final ArrayList selectedItems;
    private final Locale locale;
    /**
     * One span instance reused for every highlighted title and details text.
     */
    private final ForegroundColorSpan highlightSpan;
    /**
     * 140dp converted to pixels; in compact mode every normal row gets this height.
     */
    private final int largeHeight;
    private final Drawable defaultAlbumArt;
    private final BrowserFragment callback;
    private final Drawable defaultFolderIcon;
    /**
     * 60dp converted to pixels; in compact mode only the back row gets this height.
     */
    private final int smallHeight;
    private final String songsLabel;
    private final String songLabel;
    /**
     * Compared with "_list" in bindView: list layouts show artist and album on two lines, other
     * layouts show only the artist.
     */
    private final String viewType;
    private final String unknownArtist;
    private boolean selectionMode = false;
    private boolean allSelected = false;
    /**
     * Lowercased in place each time a row binds, then matched against lowercased titles and
     * artists.
     */
    private String filterText = "";
    private boolean compactMode = false;
    private boolean hideIcons = false;
    /**
     * Directory part of the path last given to setCurrentFolder; the folder row whose path equals
     * it is drawn selected.
     */
    private String currentFolder = "";
    /**
     * Running count of selected rows in the current cursor only; it is compared with
     * getSelectableCount to decide the all-selected state.
     */
    private int selectedCount;
    /**
     * Column indices stay -1 until a cursor is cached, and getColumnIndex also yields -1 for a
     * column the cursor lacks.
     */
    private int durationColumn = -1;
    private int titleColumn = -1;
    private int pathColumn = -1;
    private int idColumn = -1;
    private int artistColumn = -1;
    private int artistIdColumn = -1;
    private int albumColumn = -1;
    private int albumIdColumn = -1;
    private int songCountColumn = -1;
    private int songIdsColumn = -1;
    private View.OnClickListener clickListener;
    /**
     * Ratings keyed by row id; bindRating looks them up with a boxed long, so keys must be Long to
     * match.
     */
    private HashMap ratings;

    SongBrowserAdapter(Context context, int layout, Cursor cursor, String[] cols, int[] to, int flags,
                       BrowserFragment callback, String viewType) {
        super(context, layout, cursor, cols, to, flags);

        unknownArtist = context.getString(R.string.unknown_artist_name);
        songLabel = context.getString(R.string.song);
        songsLabel = context.getString(R.string.songs);
        this.viewType = viewType;

        // Fallback images that Glide loads when a row has no usable album art file.
        defaultAlbumArt = AppCompatResources.getDrawable(context, R.drawable.ic_unknown_album);
        defaultFolderIcon = AppCompatResources.getDrawable(context, R.drawable.vd_browser);

        Resources resources = context.getResources();
        smallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, resources.getDisplayMetrics());

        largeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                140, resources.getDisplayMetrics());
        selectedItems = new ArrayList<>();
        this.callback = callback;
        locale = Locale.getDefault();

        // Resolves the colorHighlighted theme attribute, with the colorHighlighted color resource
        // as the default; the TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{
                R.attr.colorHighlighted
        });
        int color = a.getColor(0, context.getResources()
                .getColor(R.color.colorHighlighted));
        a.recycle();

        highlightSpan = new ForegroundColorSpan(color);
        ratings = new HashMap<>();
    }

    /**
     * Looks up each column once per cursor so bindView and the getters can index by number. Song
     * mode reads the standard title column, while folder mode uses ITEM_NAME, NUMBER_OF_SONGS and
     * SONGS_IDS. It also zeroes selectedCount so that changeCursor can recount from scratch.
     */
    private void cacheColumnIndices(Cursor cursor) {

        if (cursor != null) {
            pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            idColumn = cursor.getColumnIndex(BaseColumns._ID);

            artistColumn = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST);
            artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST_ID);
            albumColumn = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
            albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID);

            durationColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            if (callback.isSongMode()) {
                titleColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
            } else {
                titleColumn = cursor.getColumnIndex("ITEM_NAME");

                songCountColumn = cursor.getColumnIndex("NUMBER_OF_SONGS");
                songIdsColumn = cursor.getColumnIndex("SONGS_IDS");
            }
            selectedCount = 0;
        }
    }

    private String getCurrentFolder() {
        return currentFolder;
    }

    private int getSelectableCount() {
        // In song mode row 0 is the back row, which is never selected.
        return callback.isSongMode() ? getCount() - 1 : getCount();
    }

    private void resetSelection() {
        selectedCount = 0;
        allSelected = false;
        selectedItems.clear();
    }

    /**
     * Tells the callback only when the all-selected state actually flips, so repeated calls with
     * the same value do nothing.
     */
    private void updateAllSelected(boolean selected) {
        if (selected != allSelected) {
            allSelected = selected;
            callback.setNavigationEnabled(selected);
        }
    }

    /**
     * For a rating above zero, shows five star images, each full, half or empty. Only exact half
     * steps from 0.5 to 5 change the images, so a value such as 2.3 leaves all five stars empty
     * but visible. With no rating the stars are hidden, and in song mode the dot view is hidden
     * too.
     */
    private void bindRating(long id, ViewHolder holder) {

        // A missing id or an empty map leaves the rating at 0, which takes the hidden-stars
        // branch.
        float rating = 0;
        if (!ratings.isEmpty()) {
            Float ratingObject = (Float) ratings.get(id);
            if (ratingObject != null) {
                rating = ratingObject;
            }
        }
        int r1 = R.drawable.vd_star_empty, r2 = R.drawable.vd_star_empty, r3 = R.drawable.vd_star_empty,
                r4 = R.drawable.vd_star_empty, r5 = R.drawable.vd_star_empty;

        // The dot is shown by default and is hidden again below only for unrated rows in song
        // mode.
        if (holder.dotView != null) {
            holder.dotView.setVisibility(View.VISIBLE);
        }

        if (rating > 0) {
            // Each half step adds one half image. Example: 3.5 gives full, full, full, half,
            // empty.
            if (rating == 0.5f) {
                r1 = R.drawable.vd_star_half;
                r2 = R.drawable.vd_star_empty;
                r3 = R.drawable.vd_star_empty;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 1f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star_empty;
                r3 = R.drawable.vd_star_empty;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 1.5f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star_half;
                r3 = R.drawable.vd_star_empty;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 2f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star_empty;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 2.5f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star_half;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 3f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star;
                r4 = R.drawable.vd_star_empty;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 3.5f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star;
                r4 = R.drawable.vd_star_half;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 4f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star;
                r4 = R.drawable.vd_star;
                r5 = R.drawable.vd_star_empty;
            } else if (rating == 4.5f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star;
                r4 = R.drawable.vd_star;
                r5 = R.drawable.vd_star_half;
            } else if (rating == 5f) {
                r1 = R.drawable.vd_star;
                r2 = R.drawable.vd_star;
                r3 = R.drawable.vd_star;
                r4 = R.drawable.vd_star;
                r5 = R.drawable.vd_star;
            }

            holder.rating1.setImageResource(r1);
            holder.rating2.setImageResource(r2);
            holder.rating3.setImageResource(r3);
            holder.rating4.setImageResource(r4);
            holder.rating5.setImageResource(r5);

            holder.rating1.setVisibility(View.VISIBLE);
            holder.rating2.setVisibility(View.VISIBLE);
            holder.rating3.setVisibility(View.VISIBLE);
            holder.rating4.setVisibility(View.VISIBLE);
            holder.rating5.setVisibility(View.VISIBLE);
        } else {
            if (callback.isSongMode()) {
                if (holder.dotView != null) {
                    holder.dotView.setVisibility(View.GONE);
                }
            }
            holder.rating1.setVisibility(View.GONE);
            holder.rating2.setVisibility(View.GONE);
            holder.rating3.setVisibility(View.GONE);
            holder.rating4.setVisibility(View.GONE);
            holder.rating5.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the adapter's shared cursor to the given position before reading, as the other
     * position getters also do.
     */
    public long getAlbumId(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getLong(albumIdColumn);
    }

    public String getAlbum(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(albumColumn);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView attached the holder, so every view passed here carries one.
        ViewHolder holder = (ViewHolder) view.getTag();

        File albumFile = null;
        final int position = cursor.getPosition();
        // The row id identifies the song or folder and, paired with the path, its selection entry.
        final long id = cursor.getLong(idColumn);

        // In song mode the first row is the "back" entry
        if (position == 0 && callback.isSongMode()) {
            if (holder.detailsDivider != null) {
                holder.detailsDivider.setVisibility(View.GONE);
            }
            if (compactMode) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = smallHeight;
                view.setLayoutParams(params);
            }

            // Clearing any pending Glide load first stops a recycled view from later receiving
            // album art on top of the back icon.
            Glide.with(callback).clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.vd_back);

            String title = cursor.getString(titleColumn);
            holder.titleView.setText(title);
            holder.titleView.setSelected(false);

            holder.durationView.setVisibility(View.INVISIBLE);
            holder.detailsView.setVisibility(View.INVISIBLE);
            holder.checkBoxBackground.setVisibility(View.GONE);
            holder.optionsButton.setVisibility(View.GONE);
            holder.songCountView.setVisibility(View.GONE);
            holder.rating1.setVisibility(View.GONE);
            holder.rating2.setVisibility(View.GONE);
            holder.rating3.setVisibility(View.GONE);
            holder.rating4.setVisibility(View.GONE);
            holder.rating5.setVisibility(View.GONE);
            if (holder.dotView != null) {
                holder.dotView.setVisibility(View.GONE);
            }
            // Returns before the duration, checkbox and artwork steps, so the back row never shows
            // them.
            return;
        } else {
            // The height is reset on every bind in compact mode because a recycled view may still
            // carry the back row's smaller height.
            if (compactMode) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = largeHeight;
                view.setLayoutParams(params);
            }
            if (holder.detailsDivider != null) {
                holder.detailsDivider.setVisibility(View.VISIBLE);
            }

            holder.durationView.setVisibility(View.VISIBLE);
            holder.detailsView.setVisibility(View.VISIBLE);

            String title = cursor.getString(titleColumn);
            // Highlights the first case-insensitive match of the filter. Example: filter "Love" on
            // "Endless Love" becomes "love", found at index 8, so the span covers 8 to 12.
            if (!TextUtils.isEmpty(filterText)) {
                filterText = filterText.toLowerCase(locale);
                int start = title.toLowerCase(locale).indexOf(filterText);
                if (start != -1) {
                    int end = start + filterText.length();
                    Spannable str = new SpannableString(title);
                    str.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(str, TextView.BufferType.SPANNABLE);
                } else {
                    holder.titleView.setText(title);
                }
            } else {
                holder.titleView.setText(title);
            }

            if (callback.isSongMode()) {

                holder.optionsButton.setVisibility(View.VISIBLE);

                holder.songCountView.setVisibility(View.GONE);

                // The selected state marks only the row whose id is the current song; all other
                // rows are reset, which matters for recycled views.
                holder.titleView.setSelected(id == MusicUtils.getCurrentSongId());

                albumFile = AlbumArtCache.getAlbumFile(context, cursor.getLong(albumIdColumn));

                String artist = cursor.getString(artistColumn);
                // Empty or "<unknown>" values from the media store are replaced with localized
                // labels.
                if (TextUtils.isEmpty(artist) || artist.equals("<unknown>")) {
                    artist = unknownArtist;
                }
                String album = cursor.getString(albumColumn);
                if (TextUtils.isEmpty(album) || album.equals("<unknown>")) {
                    album = context.getString(R.string.unknown_album_name);
                }

                String details;
                if (viewType.equals("_list")) {
                    details = artist + "\n" + album;
                } else {
                    details = artist;
                }

                // Only the artist is searched, but details always begins with the artist, so
                // indices found in the artist are also valid in details.
                if (!TextUtils.isEmpty(filterText)) {
                    filterText = filterText.toLowerCase(locale);
                    int start = artist.toLowerCase(locale).indexOf(filterText);
                    if (start != -1) {
                        int end = start + filterText.length();
                        Spannable str = new SpannableString(details);
                        str.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.detailsView.setText(str, TextView.BufferType.SPANNABLE);
                    } else {
                        holder.detailsView.setText(details);
                    }
                } else {
                    holder.detailsView.setText(details);
                }
                bindRating(id, holder);
            } else {
                // Folder mode: the path column holds a path, and the details line shows its parent
                // directory.
                String path = cursor.getString(pathColumn);

                holder.rating1.setVisibility(View.GONE);
                holder.rating2.setVisibility(View.GONE);
                holder.rating3.setVisibility(View.GONE);
                holder.rating4.setVisibility(View.GONE);
                holder.rating5.setVisibility(View.GONE);

                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.songCountView.setVisibility(View.VISIBLE);

                File file = new File(path);
                String currentFolder = getCurrentFolder();
                if (currentFolder != null) {
                    // Example: after setCurrentFolder("/music/rock/a.mp3") the field holds
                    // "/music/rock", so the row whose path is "/music/rock" is drawn selected.
                    holder.titleView.setSelected(currentFolder.equals(path));
                } else {
                    holder.titleView.setSelected(false);
                }

                holder.detailsView.setText(file.getParent());
                int count = cursor.getInt(songCountColumn);
                // Example: a count of 1 gives "1 " plus the singular label, while 0 or 7 use the
                // plural label.
                String countString = count + " " + (count == 1 ? songLabel : songsLabel);
                holder.songCountView.setText(countString);
            }
        }
        // Read in both modes; the back row has already returned.
        long duration = cursor.getLong(durationColumn);
        holder.durationView.setText(PlayerUtils.formatDuration(duration));

        // In selection mode the options button becomes a checkbox that shows whether the row is in
        // selectedItems; otherwise it shows the more-options icon.
        if (selectionMode) {
            String path = cursor.getString(pathColumn);
            if (selectedItems.contains(new BrowserItem(id, path))) {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox_selected);
                holder.checkBoxBackground.setVisibility(View.VISIBLE);
            } else {
                holder.optionsButton.setImageResource(R.drawable.vd_checkbox);
                holder.checkBoxBackground.setVisibility(View.GONE);
            }
        } else {
            holder.optionsButton.setImageResource(R.drawable.vd_more);
            holder.checkBoxBackground.setVisibility(View.GONE);
        }

        // Loads only an art file that exists and does not end in the cache's temp suffix; any
        // other case gets the default image.
        if (albumFile != null && albumFile.exists() && !albumFile.getAbsolutePath().endsWith(
                AlbumArtCache.TEMP_SUFFIX)) {
            // The signature combines file name, row position and modification time, so Glide
            // reloads when the art file changes and keeps separate cache entries per position.
            ObjectKey key = new ObjectKey("browser_" + albumFile.getName()
                    + "." + position + "." + albumFile.lastModified());
            Glide.with(callback).load(albumFile)
                    .centerCrop()
                    .override(150)
                    .signature(key)
                    .transform(new RoundedCorners(25))
                    .placeholder(R.drawable.ic_unknown_album)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iconView);
        } else {
            // Clearing first cancels any earlier request on this recycled view before the default
            // drawable loads.
            Glide.with(callback).clear(holder.iconView);
            Glide.with(callback).load(callback.isSongMode() ? defaultAlbumArt : defaultFolderIcon)
                    .centerCrop()
                    .override(150)
                    .transform(new RoundedCorners(25))
                    .placeholder(R.drawable.ic_unknown_album)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iconView);
        }
    }

    public long getArtistId(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getLong(artistIdColumn);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor != null) {
            cacheColumnIndices(cursor);
        }
        int listSize = getCount();
        if (selectionMode) {
            // An empty cursor can never be all selected.
            if (listSize == 0) {
                updateAllSelected(false);
            } else {
                // Counting starts at row 0; cacheColumnIndices reset selectedCount to zero just
                // before this loop.
                for (int i = 0; i < getCount(); i++) {
                    long id = getItemId(i);
                    String path = getPath(i);
                    if (selectedItems.contains(new BrowserItem(id, path))) {
                        selectedCount = selectedCount + 1;
                    }
                }
                updateAllSelected(selectedCount == getSelectableCount());
            }
        }
    }

    public String getArtist(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(artistColumn);
    }

    /**
     * Returns the live list, which toggles and resets modify.
     */
    public ArrayList<BrowserItem> getSelectedItems() {
        return selectedItems;
    }

    String getTitle(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(titleColumn);
    }

    public String getPath(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(pathColumn);
    }

    /**
     * Scans rows in order for the one whose path equals the argument and returns its SONGS_IDS
     * value, or null when no row matches. The scan moves the shared cursor.
     */
    public String getSongIds(String path) {
        int rows = getCursor().getCount();
        Cursor cursor = getCursor();
        for (int i = 0; i < rows; i++) {
            cursor.moveToPosition(i);
            if (cursor.getString(pathColumn).equals(path)) {
                return cursor.getString(songIdsColumn);
            }
        }
        return null;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Flips between selecting every selectable row of the current cursor and removing them all.
     * Items from other cursors stay in the list, so the callback receives the full list size
     * rather than selectedCount.
     */
    void toggleSelectAll() {

        // An empty list has nothing to toggle, and allSelected stays unchanged.
        if (getCount() == 0) {
            return;
        }

        boolean newValue = !allSelected;

        long id;
        String path;
        BrowserItem browserItem;
        // In song mode row 0 is the ".." row, which is never selected.
        for (int i = callback.isSongMode() ? 1 : 0; i < getCount(); i++) {
            id = getItemId(i);
            path = getPath(i);

            browserItem = new BrowserItem(id, path);
            if (newValue) {
                // Skips rows already present so the list never holds duplicates.
                if (!selectedItems.contains(browserItem)) {
                    selectedItems.add(browserItem);
                }
            } else {
                selectedItems.remove(browserItem);
            }
        }

        // The count is set directly rather than accumulated. Example: song mode with 11 rows gives
        // 10.
        if (newValue) {
            selectedCount = getSelectableCount();
        } else {
            selectedCount = 0;
        }

        updateAllSelected(selectedCount == getSelectableCount());

        callback.updateSelectedCount(selectedItems.size());

        notifyDataSetChanged();
    }

    /**
     * Toggles one row by id and path and keeps selectedCount in step. The fragment is told the
     * list size first and then the all-selected state.
     */
    void toggleSelection(int position) {
        BrowserItem item = new BrowserItem(getItemId(position), getPath(position));

        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            selectedCount = selectedCount - 1;
        } else {
            selectedItems.add(item);
            selectedCount = selectedCount + 1;
        }

        callback.updateSelectedCount(selectedItems.size());
        updateAllSelected(selectedCount == getSelectableCount());

        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        holder.titleView = view.findViewById(R.id.title);
        holder.detailsView = view.findViewById(R.id.details);
        holder.durationView = view.findViewById(R.id.duration);
        holder.iconView = view.findViewById(R.id.icon);
        holder.checkBoxBackground = view.findViewById(R.id.id_check_box_bg);
        holder.detailsDivider = view.findViewById(R.id.details_divider);
        holder.optionsButton = view.findViewById(R.id.item_options);
        holder.songCountView = view.findViewById(R.id.song_count);
        // The dot and details divider may be absent from a layout, so bindView null-checks both.
        holder.dotView = view.findViewById(R.id.dot);
        holder.ratingContainer = view.findViewById(R.id.ratingContainer);
        holder.rating1 = view.findViewById(R.id.rating_btn_1);
        holder.rating2 = view.findViewById(R.id.rating_btn_2);
        holder.rating3 = view.findViewById(R.id.rating_btn_3);
        holder.rating4 = view.findViewById(R.id.rating_btn_4);
        holder.rating5 = view.findViewById(R.id.rating_btn_5);

        if (hideIcons) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }
        holder.optionsButton.setOnClickListener(clickListener);

        view.setTag(holder);
        return view;
    }

    public void setHideIcons(boolean hideIcons) {
        this.hideIcons = hideIcons;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setItemOptionsListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Keeps only the directory part of the given path; null or empty input clears the folder to an
     * empty string.
     */
    void setCurrentFolder(String currentFolder) {
        if (currentFolder != null && !currentFolder.isEmpty()) {
            this.currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf(File.separator));
        } else {
            this.currentFolder = "";
        }
    }

    public void setRatings(HashMap ratings) {
        this.ratings = ratings;
    }

    void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Leaving selection mode drops all selected items and resets the counts. The list is redrawn
     * in either case so checkboxes appear or disappear.
     */
    void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            resetSelection();
        }

        notifyDataSetChanged();
    }

    /**
     * Per-row view cache, stored as the view tag so bindView can skip findViewById.
     */
    static class ViewHolder {
        ImageView detailsDivider;
        ImageView iconView;
        ImageView checkBoxBackground;
        ImageButton optionsButton;
        TextView titleView;
        TextView detailsView;
        TextView durationView;
        TextView songCountView;

        TextView dotView;
        ImageView rating1;
        ImageView rating2;
        ImageView rating3;
        ImageView rating4;
        ImageView rating5;

        LinearLayout ratingContainer;
    }
}
