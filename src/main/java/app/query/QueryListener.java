package app.query;

import android.database.Cursor;

/**
 * Receives the result of a query run by AlbumQueryHandler.
 */
public interface QueryListener {

    void onQueryComplete(Cursor cursor);

    /**
     * The query gave no cursor; called after onQueryComplete(null).
     */
    void onQueryFailed();
}
