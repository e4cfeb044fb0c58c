/*
 * Builds a cursor from the service's queue ids by querying MediaStore in batches and filling a
 * list of string rows in queue order. Ids MediaStore no longer returns are removed from the
 * service's queue. Ids left unknown because a query failed keep a row holding only their _id.
 * Typed getters parse those strings back to numbers.
 */
package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import media.playback.MediaPlaybackService;

/**
 * The playback queue as a cursor: one row per queue entry, in queue order (a song queued twice
 * gives two rows), with the given MediaStore columns, which must include _id. Queue entries whose
 * song MediaStore no longer has are removed from the queue. moveItem and removeItem only change
 * the rows; the caller changes the service's queue the same way.
 */
public class NowPlayingCursor extends AbstractCursor implements SongCursor {
    /**
     * Ids per IN query, which keeps the number of ? placeholders below SQLite's limit on bound
     * variables per statement.
     */
    private static final int CHUNK = 500;

    private final String[] columns;
    /**
     * Each entry holds the values in the order of columns; a song queued twice appears twice in
     * the list as the same shared array.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();

    public NowPlayingCursor(MediaPlaybackService service, String[] cols, Context context) {
        columns = cols;
        long[] queue;
        try {
            queue = service.getQueueIds();
        } catch (RemoteException e) {
            // A failed remote call gives an empty cursor.
            queue = new long[0];
        }
        // With no _id in cols this is -1, and the row lookups below would throw.
        int idColumn = Arrays.asList(cols).indexOf(MediaStore.Audio.Media._ID);
        // Keyed by song id, so each id is queried once however often it is queued.
        HashMap<Long, String[]> songs = new HashMap<>();
        // For 1200 queue ids the batches are [0,500), [500,1000) and [1000,1200).
        for (int start = 0; start < queue.length; start += CHUNK) {
            int end = Math.min(start + CHUNK, queue.length);
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                args[i - start] = String.valueOf(queue[i]);
            }
            // For three ids the selection reads "_id IN (?,?,?)"; the projection is cols, so
            // result columns line up with row indexes.
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
                    MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")",
                    args, null);
            if (cursor == null) {
                // Unknown, not gone: such rows keep only their _id.
                for (String id : args) {
                    String[] row = new String[cols.length];
                    row[idColumn] = id;
                    songs.put(Long.parseLong(id), row);
                }
                continue;
            }
            while (cursor.moveToNext()) {
                String[] row = new String[cols.length];
                for (int c = 0; c < row.length; c++) {
                    // Every value is read as a string; getLong and getDouble parse it back.
                    row[c] = cursor.getString(c);
                }
                songs.put(cursor.getLong(idColumn), row);
            }
            cursor.close();
        }
        // Walking the queue rather than the map keeps queue order and repeats.
        for (long id : queue) {
            String[] row = songs.get(id);
            if (row != null) {
                rows.add(row);
            } else {
                try {
                    service.removeTrack(id);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    @Override
    public void moveItem(int from, int to) {
        // Remove, then insert: for [A,B,C], moveItem(0,2) gives [B,C] and then [B,C,A].
        rows.add(to, rows.remove(from));
    }

    @Override
    public void removeItem(int which) {
        rows.remove(which);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        return rows.get(getPosition())[column];
    }

    @Override
    public short getShort(int column) {
        // Narrowed from the parsed long, so values outside the short range wrap.
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String value = getString(column);
        // A null value reads as 0, while non-numeric text throws NumberFormatException.
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String value = getString(column);
        return value == null ? 0 : Double.parseDouble(value);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
