/*
 * Handles a tap on a row of the action popup. It reads the action id of the tapped row and, for
 * delete, builds a confirmation message with the item name highlighted. It then runs the action on
 * the ids captured when the popup was built and closes the popup.
 */
package app.songlist2;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.evnelio.app.mp3cscp.R;

import app.adapter.AlertListAdapter;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final long[] ids;
    final AlertListAdapter adapter;
    final MediaListFragment fragment;

    ItemClickListener(MediaListFragment fragment, AlertListAdapter adapter, long[] ids) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.ids = ids;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long l) {
        int id = adapter.getModelId(pos);
        CharSequence confirmMessage = null;

        // Delete: build the confirmation message with the highlighted item name
        if (id == 57) {
            String name = fragment.getItemTitle(fragment.position);
            TypedValue tv = new TypedValue();
            // The highlight color comes from the activity's theme. If the theme gives no string,
            // the color resource's int value is used instead. The TypedArray is recycled once it
            // has been read.
            TypedArray ta = fragment.activity.obtainStyledAttributes(tv.data, new int[]{R.attr.colorHighlightedString});

            String colorHighlighted = ta.getString(0);
            if (TextUtils.isEmpty(colorHighlighted)) {
                colorHighlighted = String.valueOf(fragment.activity.getColor(R.color.colorHighlighted));
            }
            ta.recycle();

            confirmMessage = Html.fromHtml(" ''<font color=" + colorHighlighted + ">" + name + "</font>'', " + fragment.getString(R.string.single_song_delete));

            int type = fragment.getListType();
            // Types 1, 2, 4, 5 and 12 replace the single-song wording with the two-part item
            // wording around the same highlighted name.
            if (type == 1 || type == 2 || type == 4
                    || type == 5 || type == 12) {
                confirmMessage = Html.fromHtml(fragment.getString(R.string.delete_single_item_1) + " ''<font color=" + colorHighlighted + ">" + name
                        + "</font>'', " + fragment.getString(R.string.delete_single_item_2));
            }
        }
        // Passing true marks this as the popup path, which executeAction needs before it opens
        // details or artwork dialogs; the popup closes after the action starts.
        fragment.executeAction(id, ids, true, confirmMessage);
        fragment.actionMode.dismiss();
    }
}
