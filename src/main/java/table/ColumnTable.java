/*
 * Stores rows as parallel lists, one entry per list at each index, holding a name, priority, id,
 * visibility, enabled and flagged states, a long, a text and a tag. The add overloads fill
 * defaults and end in addRow, which appends to every list and records the row's index under its
 * id. Rows are read by index, the longs of flagged rows are collected by selectedLongValues, and
 * removeAt deletes one index.
 */
package table;

import java.util.ArrayList;
import java.util.HashMap;

public class ColumnTable {
    /**
     * Stays true until an add overload runs; addRow and addAll leave it unchanged.
     */
    private boolean isFresh = true;

    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> tags = new ArrayList<String>();

    private final ArrayList<Long> longs = new ArrayList<Long>();
    private final ArrayList<String> texts = new ArrayList<String>();
    private final ArrayList<Integer> priorities = new ArrayList<Integer>();
    private final ArrayList<Integer> ids = new ArrayList<Integer>();
    private final ArrayList<Boolean> enables = new ArrayList<Boolean>();
    private final ArrayList<Boolean> visible = new ArrayList<Boolean>();
    private final ArrayList<Boolean> flagged = new ArrayList<Boolean>();
    private final HashMap<Integer, Integer> idToPosition = new HashMap<Integer, Integer>();

    public void add(String name, int priority, int id) {
        add(name, priority, id, true);
    }

    public void add(String name, int priority, int id, boolean isVisibible) {
        add(name, priority, id, isVisibible, false);
    }

    public void add(String name, int priority, int id, boolean isVisible, boolean isEnabbled) {
        // Defaults from the shorter overloads: visible true, enabled false, long -1, text empty.
        add(name, priority, id, isVisible, isEnabbled, -1, "");
    }

    public void add(String name, int priority, int id, boolean isVisible, boolean isEnabled, long longValue, String textValue) {
        addRow(name, priority, id, isVisible, isEnabled, longValue, textValue, false);
        isFresh = false;
    }

    public void addRow(String name, int priority, int id, boolean isVisible, boolean isEnabled, long longValue, String textValue, boolean isFlagged) {
        names.add(name);
        longs.add(longValue);
        texts.add(textValue);
        priorities.add(priority);
        ids.add(id);
        enables.add(isEnabled);
        visible.add(isVisible);
        flagged.add(isFlagged);
        tags.add(null);
        // The new row is the last one, so for a third row the id maps to index 2; a repeated id
        // points to its latest row.
        idToPosition.put(id, ids.size() - 1);
    }

    public void addTagged(String name, int priority, String tag) {
        add(name, priority, 0);
        // Tagged rows use id 0, and the tag replaces the null that addRow stored.
        tags.set(tags.size() - 1, tag);
    }

    public void addAll(ColumnTable src) {
        for (int i = 0; i < src.size(); i++) {
            // Tags are not copied; each copied row gets a null tag from addRow.
            addRow(src.getName(i), src.getPriority(i), src.getId(i), src.isVisible(i), src.isEnabled(i), src.getLongValue(i), src.getText(i), src.isFlagged(i));
        }
    }

    public Object getKey(int position) {
        return ids.get(position);
    }

    public int getPriority(int position) {
        return priorities.get(position);
    }

    public int getId(int position) {
        return ids.get(position);
    }

    public long getLongValue(int position) {
        return longs.get(position);
    }

    public String getText(int position) {
        return texts.get(position);
    }

    public long[] selectedLongValues() {
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i = 0; i < longs.size(); i++) {
            // Example: longs 5, 7, 9 with flags false, true, true give the array {7, 9}.
            if (flagged.get(i))
                list.add(longs.get(i));
        }
        long[] ret = new long[list.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = list.get(i);

        return ret;
    }

    public String getTag(int position) {
        return tags.get(position);
    }

    public String getName(int position) {
        return names.get(position);
    }

    public int size() {
        return this.ids.size();
    }

    public boolean isFresh() {
        return isFresh;
    }

    public boolean isFlagged(int position)
    {
        return flagged.get(position);
    }

    public boolean isEnabled(int position)
    {
        return enables.get(position);
    }

    public boolean isVisible(int position)
    {
        return visible.get(position);
    }

    /**
     * Removing index i shifts every later row down by one.
     */
    public void removeAt(int i) {
        names.remove(i);
        priorities.remove(i);
        ids.remove(i);
        enables.remove(i);
        visible.remove(i);
        if (!tags.isEmpty())
            tags.remove(i);

        if (!idToPosition.isEmpty())
            idToPosition.remove(i);

        // Texts are removed together with longs, keeping both lists the same length.
        if (!longs.isEmpty()) {
            longs.remove(i);
            texts.remove(i);
        }
        if (!flagged.isEmpty())
            flagged.remove(i);
    }
}
