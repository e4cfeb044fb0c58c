/*
 * Shows a fixed set of sort options as a grid of tappable tiles and highlights the one whose tag
 * matches the selected option. The constructor resolves the theme's accent and primary colors,
 * then inflates one tile per option into the given GridLayout. setSelectedOption stores the tag
 * and rebinds every existing tile by index, so each tile's highlight and tint follow the new
 * selection. Taps are forwarded to the listener set with setOnItemClickListener, with the tile's
 * index as the position.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelio.app.mp3cscp.R;

import table.ColumnTable;

public class SortOptionsGrid {
    private final Activity activity;
    private final ColumnTable sortOptions;
    private String selectedOption = "";

    private final GridLayout gridLayout;
    private final int accentColor;
    private final int primaryColor;
    private AdapterView.OnItemClickListener onItemClickListener;

    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    public SortOptionsGrid(Activity activity, GridLayout gridLayout, ColumnTable sortOptions) {
        this.activity = activity;
        this.sortOptions = sortOptions;
        this.gridLayout = gridLayout;

        // Reads colorAccent and colorPrimary from the current theme, in that order, which is why
        // index 0 is the accent and index 1 is the primary. If the theme does not define one, the
        // color resource of the same name is used instead.
        TypedArray ta = activity.obtainStyledAttributes(
                new TypedValue().data, new int[]{
                        R.attr.colorAccent,
                        R.attr.colorPrimary});
        accentColor = ta.getColor(0, activity.getResources().getColor(
                R.color.colorAccent, activity.getTheme()));
        primaryColor = ta.getColor(1, activity.getResources().getColor(
                R.color.colorPrimary, activity.getTheme()));
        ta.recycle();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int size = sortOptions.size();

        // With one or two options the column count is set to match, so those tiles fill the row.
        // For three or more options the grid's own column count is kept.
        if (size <= 2) gridLayout.setColumnCount(size);

        for (int i = 0; i < size; i++) {
            View v = bindItemView(i, null, this.gridLayout);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // A width of 0 with a column weight of 1 makes the columns share the row width
            // equally. The 8-unit margins are passed straight to setMargins, which takes pixels.
            layoutParams.width = 0;
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            layoutParams.setMargins(8, 8, 8, 8);

            this.gridLayout.addView(v, layoutParams);
        }
    }

    /**
     * Relies on child i having been built for option i in the constructor, so the child index
     * doubles as the option position.
     */
    private void refreshItems()
    {
        int count = this.gridLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View listItem = this.gridLayout.getChildAt(i);
            bindItemView(i, listItem, this.gridLayout);
        }
    }

    public String getOptionName(int position) {
        return sortOptions.getTag(position);
    }

    /**
     * Inflates a tile when view is null, otherwise reuses the ViewHolder stored in the view's tag.
     * The tile is selected, and tinted with the accent color, only when the option's tag equals
     * selectedOption; every other tile gets the primary color. The image resource comes from
     * getPriority(position).
     */
    public View bindItemView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            view = activity.getLayoutInflater().
                    inflate(R.layout.view_sort_grid_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.icon = view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.title.setText(sortOptions.getName(position));

        boolean selected = sortOptions.getTag(position).equals(selectedOption);
        viewHolder.title.setSelected(selected);
        viewHolder.icon.setImageResource(sortOptions.getPriority(position));
        viewHolder.icon.setColorFilter(selected ? accentColor : primaryColor);

        // The listener is read at click time, so one set after the tiles are built still receives
        // clicks. The parent passed to it is null and the id is 0.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, view, position, 0);
                }
            }
        });

        return view;
    }

    /**
     * Rebinding every tile is what clears the highlight on the previously selected one.
     */
    public void setSelectedOption(String option)
    {
        this.selectedOption = option;
        refreshItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener)
    {
        this.onItemClickListener = itemClickListener;
    }
}
