/*
 * Turns the merged search cursor into list rows and keeps a multi-select over them. bindView and
 * the position helpers read columns by index (0 id, 1 type, 2 title, 3 artist, 4 artist id, 5
 * album, 6 album id), so the cursor must keep SearchCursorLoader's column order. toggleSelection
 * and selectAll change checkedItems and allSelected, report to the fragment, then call
 * notifyDataSetChanged so bindView redraws the checkboxes. The helpers move the adapter's shared
 * cursor; bindView passes the cursor's own position to getArtwork, so its row stays in place.
 */
package app.search.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows of the Smart search list over a {@link SearchCursorLoader}: headers (type 0), artists
 * (101), albums (102) and songs (103). Keeps the checked rows as {@link SelectionItem}s and reports
 * the count to the fragment.
 */
class ItemAdapter extends SimpleCursorAdapter {
    /**
     * Index i is star number i + 1, which bindRating relies on when it compares the rating with i
     * + 1.
     */
    private static final int[] STAR_IDS = {R.id.rating_btn_1, R.id.rating_btn_2, R.id.rating_btn_3,
            R.id.rating_btn_4, R.id.rating_btn_5};
    private final SmartSearchFragment fragment;
    /**
     * Rows are held by type and id rather than by list position, and bindView looks each row up
     * with a fresh SelectionItem.
     */
    private final ArrayList<SelectionItem> checkedItems = new ArrayList<>();
    private final ForegroundColorSpan highlightSpan;
    /**
     * A raw map that bindRating reads with a long song id and casts each value to Float.
     */
    private HashMap songRatings = new HashMap();
    private View.OnClickListener rowClickListener;
    /**
     * An empty filter turns highlighting off.
     */
    private String filter = "";
    private boolean selectMode;
    private boolean allSelected;

    ItemAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags,
                SmartSearchFragment fragment) {
        super(context, layout, cursor, from, to, flags);
        this.fragment = fragment;
        // Reads the highlight colour from the theme attribute and falls back to the colour
        // resource when the attribute is missing; the array is recycled once the colour is taken.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{R.attr.colorHighlighted});
        highlightSpan = new ForegroundColorSpan(a.getColor(0,
                context.getResources().getColor(R.color.colorHighlighted, context.getTheme())));
        a.recycle();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // The listener is attached only when a row view is created, so setRowClickListener has to
        // be called before rows are inflated; a later call does not reach rows that already exist.
        view.findViewById(R.id.item_options).setOnClickListener(rowClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int type = cursor.getInt(1);
        long id = cursor.getLong(0);
        TextView title = view.findViewById(R.id.title);
        TextView details = view.findViewById(R.id.details);
        ImageView icon = view.findViewById(R.id.icon);
        ImageButton options = view.findViewById(R.id.item_options);
        View checkBg = view.findViewById(R.id.id_check_box_bg);
        // Rows are recycled across types, so every optional view is reset first; otherwise a
        // header could keep a song's stars or a checked background.
        int visibility = type == 0 ? View.GONE : View.VISIBLE;
        details.setVisibility(visibility);
        icon.setVisibility(visibility);
        options.setVisibility(visibility);
        view.findViewById(R.id.ratingContainer).setVisibility(View.GONE);
        checkBg.setVisibility(View.GONE);
        String text = cursor.getString(2);
        // Headers show plain text only, with no highlight, art or selection state.
        if (type == 0) {
            title.setText(text);
            return;
        }
        title.setText(highlight(text));
        String artist = cursor.getString(3);
        String album = cursor.getString(5);
        if (type == 101) {
            details.setText("");
        } else if (type == 102) {
            details.setText(highlight(artist));
        } else {
            // Highlighting runs over the joined string, so only the first match is marked, whether
            // it falls in the artist or in the album.
            details.setText(highlight(artist + " - " + album));
            bindRating(view, id);
        }
        // In select mode the options button is drawn as a checkbox.
        if (selectMode) {
            boolean checked = checkedItems.contains(new SelectionItem(type, id));
            options.setImageResource(checked ? R.drawable.vd_checkbox_selected : R.drawable.vd_checkbox);
            checkBg.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else {
            options.setImageResource(R.drawable.vd_more);
        }
        File art = getArtwork(cursor.getPosition());
        int placeholder = type == 101 ? R.drawable.ic_unknown_artist : R.drawable.ic_unknown_album;
        // Files ending in the cache's temp suffix are not loaded; the placeholder is shown
        // instead.
        if (art != null && art.exists() && !art.getAbsolutePath().endsWith(AlbumArtCache.TEMP_SUFFIX)) {
            // The signature is built from the file name and modified time, so Glide loads the
            // image again after the file is rewritten.
            Glide.with(fragment).load(art).placeholder(placeholder)
                    .signature(new ObjectKey(art.getName() + "." + art.lastModified())).into(icon);
        } else {
            // Clearing cancels any pending load into this recycled view, so an earlier row's image
            // cannot arrive after the placeholder is set.
            Glide.with(fragment).clear(icon);
            icon.setImageResource(placeholder);
        }
    }

    /** Stars for the song's rating (0.5 steps), hidden when it has none. */
    private void bindRating(View view, long id) {
        Object value = songRatings.get(id);
        // A missing entry counts as 0, which returns early and leaves the stars hidden.
        float rating = value == null ? 0 : (Float) value;
        if (rating <= 0) {
            return;
        }
        view.findViewById(R.id.ratingContainer).setVisibility(View.VISIBLE);
        // With a rating of 3.5, stars 1 to 3 are full (3.5 >= 1, 2, 3), star 4 is half (3.5 >=
        // 3.5) and star 5 is empty.
        for (int i = 0; i < STAR_IDS.length; i++) {
            ((ImageView) view.findViewById(STAR_IDS[i])).setImageResource(rating >= i + 1
                    ? R.drawable.vd_star : rating >= i + 0.5f ? R.drawable.vd_star_half : R.drawable.vd_star_empty);
        }
    }

    /** Highlights the first match of the filter text. */
    private CharSequence highlight(String text) {
        if (text == null || TextUtils.isEmpty(filter)) {
            return text;
        }
        // Both strings are lowercased for the match; with filter "be" and text "Abbey" the match
        // is at index 2, so characters 2 to 4 are coloured.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));
        if (start == -1) {
            return text;
        }
        Spannable str = new SpannableString(text);
        str.setSpan(highlightSpan, start, start + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    void setRowClickListener(View.OnClickListener listener) {
        rowClickListener = listener;
    }

    void setFilter(String filter) {
        this.filter = filter;
    }

    /** Song id to rating. */
    void setRatings(HashMap ratings) {
        songRatings = ratings;
    }

    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode drops every check and resets allSelected, which also tells the
        // fragment when it was true.
        if (!selectMode) {
            checkedItems.clear();
            setAllSelected(false);
        }
        notifyDataSetChanged();
    }

    void toggleSelection(int position) {
        if (getItemType(position) == 0) {
            return;
        }
        SelectionItem item = new SelectionItem(getItemType(position), getItemId(position));
        // remove returns false when the item is absent, so this one call either unchecks the row
        // or checks it.
        if (!checkedItems.remove(item)) {
            checkedItems.add(item);
        }
        fragment.updateSelectedCount(checkedItems.size());
        // Header rows are left out of the total, so 3 artists and 2 songs make 5 selectable rows,
        // and checking all 5 sets allSelected.
        setAllSelected(checkedItems.size() == countSelectable());
        notifyDataSetChanged();
    }

    /** Selects every artist, album and song row, or clears the selection when all are selected. */
    void selectAll() {
        // When all rows are already selected, select is false, the loop stops at once, and the
        // selection ends up empty.
        boolean select = !allSelected;
        checkedItems.clear();
        for (int i = 0; select && i < getCount(); i++) {
            if (getItemType(i) != 0) {
                checkedItems.add(new SelectionItem(getItemType(i), getItemId(i)));
            }
        }
        fragment.updateSelectedCount(checkedItems.size());
        setAllSelected(select);
        notifyDataSetChanged();
    }

    private int countSelectable() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItemType(i) != 0) {
                count++;
            }
        }
        return count;
    }

    private void setAllSelected(boolean selected) {
        // The fragment is told only when the flag actually changes.
        if (selected != allSelected) {
            allSelected = selected;
            fragment.setNavigationEnabled(selected);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change the selection.
     */
    ArrayList<SelectionItem> getCheckedItems() {
        return checkedItems;
    }

    private Cursor moveTo(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's cursor, which stays on this row after the read.
        cursor.moveToPosition(position);
        return cursor;
    }

    /** 0 for a header row, else 101 artist, 102 album, 103 song. */
    int getItemType(int position) {
        return moveTo(position).getInt(1);
    }

    String getTitle(int position) {
        return moveTo(position).getString(2);
    }

    String getArtistName(int position) {
        return moveTo(position).getString(3);
    }

    long getArtistId(int position) {
        return moveTo(position).getLong(4);
    }

    String getAlbumName(int position) {
        return moveTo(position).getString(5);
    }

    long getAlbumId(int position) {
        return moveTo(position).getLong(6);
    }

    /** The artist's or album's art file, for a song its album's; null for a header. */
    File getArtwork(int position) {
        int type = getItemType(position);
        if (type == 101) {
            return AlbumArtCache.getArtistFile(mContext, getArtistId(position));
        }
        // Songs and albums both use the album id column, so a song shows its album's art.
        return type == 0 ? null : AlbumArtCache.getAlbumFile(mContext, getAlbumId(position));
    }
}
