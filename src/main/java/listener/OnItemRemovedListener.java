package listener;

/**
 * Told when a row is removed from a list dialog (AlertListAdapter's remove button).
 */
public interface OnItemRemovedListener {
    void onItemRemoved(long id);
}
