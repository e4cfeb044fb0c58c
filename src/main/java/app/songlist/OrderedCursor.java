/*
 * Builds an id IN(...) filter from a list of Song objects, queries the content resolver sorted by
 * _ID, and shows the resulting rows in the song list's order instead. The constructor fills ids
 * with each found song id in list order, and positionMap with that id's row in the inner query.
 * onMove sends an outer position through both to move the inner cursor, and each getter then reads
 * that inner row. Songs with no matching row are dropped, so getCount can be smaller than the
 * list.
 */
package app.songlist;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.playlist.members.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Cursor that presents the rows of the given songs in the order of the
 * song list, mapping each position to the matching row of the query.
 */
public class OrderedCursor extends AbstractCursor {
	private Cursor cursor;
	private long ids[];
	private final String[] columnNames;
	/**
	 * Maps a boxed Long song id to its row index in the inner cursor.
	 */
	private HashMap positionMap;

	public OrderedCursor(Context context, Uri uri, String[] projection,
                         StringBuilder where, List songsList) {
		columnNames = projection;
		// An empty or null list returns here and leaves cursor, ids and positionMap null. getCount
		// then takes its catch path and reports 0.
		if (songsList == null || songsList.isEmpty())
			return;
		positionMap = new LinkedHashMap<>();
		where.append(" AND ");
		where.append(MediaStore.Audio.Media._ID);
		where.append(" IN(");
		Iterator songsIterator = songsList.iterator();
		while (songsIterator.hasNext()) {
			Song song = (Song)songsIterator.next();
			where.append(song.getSongId());
			where.append(",");
		}
		where.deleteCharAt(where.length() - 1);
		where.append(")");
		cursor = context.getContentResolver().query(uri, projection,
				where.toString(), null,
				MediaStore.Audio.Media._ID);
		if (cursor != null) {
			int idColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			ArrayList idsArray = new ArrayList();
			int rows = cursor.getCount();
			songsIterator = songsList.iterator();
			while (songsIterator.hasNext()) {
				long id = ((Song)songsIterator.next())
						.getSongId();
				int i = 0;
				// Scans the inner rows one by one for this id and gives -1 when none matches, so
				// the whole pass costs songs times rows.
				do {
					if (i >= rows) {
						i = -1;
						break;
					}
					cursor.moveToPosition(i);
					if (id == cursor.getLong(idColumn))
						break;
					i++;
				} while (true);
				if (i == -1)
					continue;
				// A song listed twice keeps one map entry but appears twice in ids, so both outer
				// positions show the same row.
				positionMap.put(id, i);
				idsArray.add(Long.valueOf(id));
			}
			ids = new long[idsArray.size()];
			for (int position = 0; position < idsArray.size(); position++)
				ids[position] = ((Long)idsArray.get(position)).longValue();
		}
	}

	/**
	 * @see android.database.AbstractCursor#getCount()
	 */
	@Override
	public int getCount() {
		try {
			return ids.length;
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#getLong(int)
	 */
	@Override
	public long getLong(int column) {
		// Column indexes follow the projection, which is also the inner query's projection, so
		// they line up. On failure onChange(true) is signalled and 0 is returned.
		try {
			return cursor.getLong(column);
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#getFloat(int)
	 */
	@Override
	public float getFloat(int column) {
		try {
			return cursor.getFloat(column);
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#getDouble(int)
	 */
	@Override
	public double getDouble(int column) {
		try {
			return cursor.getDouble(column);
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#isNull(int)
	 */
	@Override
	public boolean isNull(int column) {
		// Unlike the other getters, no exception is caught here.
		return cursor.isNull(column);
	}

	/**
	 * @see android.database.AbstractCursor#getShort(int)
	 */
	@Override
	public short getShort(int column) {
		try {
			return cursor.getShort(column);
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#getInt(int)
	 */
	@Override
	public int getInt(int column) {
		try {
			return cursor.getInt(column);
		} catch (Exception ex) {
			onChange(true);
		}
		return 0;
	}

	/**
	 * @see android.database.AbstractCursor#getString(int)
	 */
	@Override
	public String getString(int column) {
		try {
			return cursor.getString(column);
		} catch (Exception ex) {
			onChange(true);
		}
		// A failed read gives an empty string rather than null.
		return "";
	}

	/**
	 * @see android.database.AbstractCursor#getColumnNames()
	 */
	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * @see android.database.AbstractCursor#close()
	 */
	@Override
	public void close() {
		if (cursor != null)
			cursor.close();
		super.close();
	}

	/**
	 * @see android.database.AbstractCursor#onMove(int, int)
	 */
	@Override
	public boolean onMove(int oldPosition, int newPosition) {
		if (oldPosition == newPosition)
			return true;
		if (ids == null || positionMap == null
				|| newPosition >= ids.length) {
			return false;
		}
		// Example: list [7,3] and inner rows sorted [3,7] give ids [7,3] and map entries 7 to 1
		// and 3 to 0, so outer position 0 moves the inner cursor to row 1.
		Integer changedPosition = (Integer)positionMap.get(ids[newPosition]);
		if (changedPosition == null) {
			return false;
		}
		cursor.moveToPosition(changedPosition);
		return true;
	}
}
