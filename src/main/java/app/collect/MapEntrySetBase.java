/*
 * A mutable set base for map entry views. Contains and remove return false for any argument that
 * is not a Map.Entry, and otherwise pass it to the subclass hooks: contains goes through
 * containsEntry to matchesEntry, and remove goes to removeEntry.
 */
package app.collect;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

public abstract class MapEntrySetBase extends AbstractMutableSet {
    public abstract boolean matchesEntry(Map.Entry<Object, Object> entry);

    public abstract boolean removeEntry(Map.Entry<Object, Object> entry);

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        return containsEntry((Map.Entry) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        // Unlike contains, this path calls removeEntry directly and does not go through the null
        // check in containsEntry.
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        return removeEntry((Map.Entry) obj);
    }

    /**
     * The entry passes through Intrinsics.checkNotNullParameter, labelled "element", before matchesEntry decides.
     */
    public final boolean containsEntry(Map.Entry<Object, Object> entry) {
        Intrinsics.checkNotNullParameter(entry, "element");
        return matchesEntry(entry);
    }
}
