/*
 * Turns rows of a cursor with title, num_tracks, duration, type and _id columns into list rows,
 * and keeps a multi-selection of row ids. newView builds each row once and caches its views in a
 * ViewHolder stored as the view's tag. bindView reads the cursor's current row into those views,
 * highlighting the first match of the filter and, in select mode, drawing a checkbox in place of
 * the menu icon. Selection changes report the new count to the PlaylistFragment and redraw the
 * list. The per-position getters move the adapter's shared cursor before reading.
 */
package app.ui.playlist;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.PlayerUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds PlaylistCursor rows (title, song count, duration, an icon per playlist type), highlights
 * the search text and tracks multi-selection by playlist id.
 */
public class PlaylistAdapter extends SimpleCursorAdapter {

    /**
     * Holds a row's views, found once in newView and kept as the view's tag, so bindView does not
     * search for them again on recycled rows.
     */
    static class ViewHolder {
        TextView titleView;
        TextView detailsView;
        TextView durationView;
        ImageView iconView;
        ImageView checkBoxBg;
        ImageButton optionsButton;
    }

    private final PlaylistFragment fragment;
    /**
     * Holds the cursor's _id values of the selected rows; toggleSelection keeps each id at most
     * once.
     */
    private final ArrayList<Long> selectedIds = new ArrayList<>();
    private final ForegroundColorSpan highlightSpan;
    private boolean selectMode = false;
    /**
     * Never null; setFilter turns null into "", which turns highlighting off.
     */
    private String filter = "";
    private View.OnClickListener menuClickListener;

    public PlaylistAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags,
                           PlaylistFragment fragment) {
        super(context, layout, cursor, from, to, flags);
        this.fragment = fragment;
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorHighlighted, context.getTheme()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        final ViewHolder holder = new ViewHolder();
        holder.titleView = view.findViewById(R.id.title);
        holder.detailsView = view.findViewById(R.id.details);
        holder.durationView = view.findViewById(R.id.duration);
        holder.iconView = view.findViewById(R.id.icon);
        holder.checkBoxBg = view.findViewById(R.id.id_check_box_bg);
        holder.optionsButton = view.findViewById(R.id.item_options);
        holder.iconView.setVisibility(View.VISIBLE);
        // Each new row takes the listener held at this moment, so setOnMenuClickListener must run
        // before rows are created; rows made earlier keep the old listener.
        holder.optionsButton.setOnClickListener(menuClickListener);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // Searches case-insensitively in the default locale; start stays -1 for an empty filter, a
        // null title or no match. Example: title "Road Trip" with filter "trip" gives 5, so the
        // span covers characters 5 to 9.
        final int start = filter.isEmpty() || title == null ? -1
                : title.toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));
        if (start != -1) {
            final Spannable spannable = new SpannableString(title);
            spannable.setSpan(highlightSpan, start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            holder.titleView.setText(title);
        }
        final int count = cursor.getInt(cursor.getColumnIndexOrThrow("num_tracks"));
        holder.detailsView.setText(context.getString(R.string.playlist_songs_count, count));
        holder.durationView.setText(PlayerUtils.formatDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration"))));
        holder.iconView.setImageResource(iconFor(cursor.getString(cursor.getColumnIndexOrThrow("type"))));

        // In select mode the menu button shows the row's checkbox.
        if (selectMode) {
            // The checked state comes from the row's _id, so it follows the playlist rather than
            // its list position.
            final boolean checked = selectedIds.contains(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            holder.optionsButton.setImageResource(checked ? R.drawable.vd_checkbox_selected : R.drawable.vd_checkbox);
            holder.checkBoxBg.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else {
            holder.optionsButton.setImageResource(R.drawable.vd_more);
            holder.checkBoxBg.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the type column to an icon; null or any unknown type gets the plain playlist icon,
     * since equals on a literal does not throw on null.
     */
    private static int iconFor(String type) {
        if ("RATED_SONGS".equals(type)) return R.drawable.vd_playlist_rated;
        if ("RECENT_PLAYED".equals(type) || "RECENTLY_ADDED".equals(type)) return R.drawable.vd_playlist_recent;
        if ("USER".equals(type)) return R.drawable.vd_user_playlist;
        return R.drawable.vd_playlist;
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        // Only stores the text; rows keep their old highlight until refresh or another
        // notifyDataSetChanged redraws them.
        this.filter = filter == null ? "" : filter;
    }

    /**
     * Selects every row, or clears the selection when every row is already selected.
     */
    public void selectAll() {
        // Example with 5 rows: 3 selected gives select true, and all 5 ids are added; 5 selected
        // clears the list. getItemId yields each row's _id.
        final boolean select = selectedIds.size() != getCount();
        selectedIds.clear();
        if (select) {
            for (int i = 0; i < getCount(); i++) {
                selectedIds.add(getItemId(i));
            }
        }
        fragment.updateSelectedCount(selectedIds.size());
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        final long id = getItemId(position);
        // id is a primitive long, so it is boxed and remove(Object) runs rather than remove(int
        // index); a false result means the id was absent, so it is added.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        fragment.updateSelectedCount(selectedIds.size());
        notifyDataSetChanged();
    }

    /**
     * Leaving select mode drops the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public ArrayList<Long> getSelectedIds() {
        // Returns the live list, not a copy, so a caller's changes alter the adapter's selection.
        return selectedIds;
    }

    private Cursor cursorAt(int position) {
        final Cursor cursor = getCursor();
        // position must lie in 0 to getCount()-1; the move's result is ignored, so otherwise the
        // cursor sits off any row and the read that follows throws.
        cursor.moveToPosition(position);
        return cursor;
    }

    public String getTitle(int position) {
        final Cursor cursor = cursorAt(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("title"));
    }

    public String getName(int position) {
        // Gives the same value as getTitle.
        return getTitle(position);
    }

    public String getType(int position) {
        final Cursor cursor = cursorAt(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("type"));
    }

    /**
     * The playlist's song count, handed to the track list as its previous size.
     */
    public long getId(int position) {
        final Cursor cursor = cursorAt(position);
        // Reads num_tracks, not _id; getItemId is the method that yields the row id.
        return cursor.getLong(cursor.getColumnIndexOrThrow("num_tracks"));
    }
}
