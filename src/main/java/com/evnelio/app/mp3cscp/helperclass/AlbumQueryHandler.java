package com.evnelio.app.mp3cscp.helperclass;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import app.query.QueryListener;

/**
 * Runs the list screens' MediaStore queries off the UI thread and hands the cursor to a listener.
 */
public class AlbumQueryHandler extends AsyncQueryHandler {

    private final QueryListener listener;

    public AlbumQueryHandler(ContentResolver resolver, QueryListener listener) {
        super(resolver);
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor still reaches onQueryComplete, which shows it as an empty list.
        listener.onQueryComplete(cursor);
        if (cursor == null)
            listener.onQueryFailed();
    }
}
