/*
 * Stores and reads rows of the SQLite table Playlists through a Room database, mapping each row to
 * a PlaylistEntry with seventeen columns. Writes go through statement objects built once in the
 * constructor: each write method acquires its statement, binds arguments by 1-based position, runs
 * it inside a transaction and releases it in a finally block. One-shot reads take a pooled query,
 * run it on the calling thread and close the cursor before handing the query back to the pool. The
 * LiveData reads bind their query once and let Room's invalidation tracker rerun it after changes
 * to Playlists while the LiveData is observed.
 */
package app.playlist;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The class uses raw List, LiveData and EntityInsertionAdapter types, and the LiveData callables
 * build typed List<PlaylistEntry> values that leave through raw returns. The unchecked suppression
 * keeps those conversions from raising warnings.
 */
@SuppressWarnings("unchecked")
public final class PlaylistDaoImpl implements PlaylistDao {
  /**
   * The single database that every statement, query and LiveData in this class is created against.
   * Each transaction call, invalidation tracker lookup and cursor query goes through this one
   * reference, so all methods here work on the same connection pool.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insertPlaylist call. Room's insertion adapter compiles its
   * INSERT text the first time it is acquired and hands back that same compiled statement on later
   * calls while no other thread holds it.
   */
  private final EntityInsertionAdapter __insertAdapterOfPlaylistEntry;

  /**
   * Shared by every deleteByIdAndType call. A SharedSQLiteStatement keeps one compiled statement.
   * A caller that acquires it while another thread still holds it gets a freshly compiled copy
   * instead, which is why each method pairs acquire with release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdAndType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTitleAndType;

  /**
   * Used only by updateTimestamp. Its SQL writes title as well as date_modified, so a caller must
   * pass the current title to keep it unchanged.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimestamp;

  /**
   * Used only by updateLastModified. It changes date_modified and leaves every other column as it
   * was.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastModified;

  /**
   * Used only by updateStats. It overwrites both num_tracks and duration in one statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStats;

  /**
   * Creates the insert adapter and the SQL write statements but runs no SQL. Each one is compiled
   * the first time a method acquires it, so building this object does not touch the database file.
   */
  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPlaylistEntry = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // The column list and the seventeen placeholders must stay in the same order as the bind
        // indexes below. Adding a column means editing both this text and bind(). With OR ABORT, a
        // row that breaks a table constraint makes the statement throw, and insertPlaylist's
        // transaction is then left unmarked.
        return "INSERT OR ABORT INTO `Playlists` (`_id`,`title`,`type`,`num_tracks`,`duration`,`date_added`,`date_modified`,`reserve_field_1`,`reserve_field_2`,`reserve_field_3`,`reserve_field_4`,`reserve_field_5`,`reserve_field_6`,`reserve_field_7`,`reserve_field_8`,`reserve_field_9`,`reserve_field_10`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The adapter's generic entry point passes an Object. The cast sends it to the typed
      // overload, so a value that is not a PlaylistEntry fails here with a ClassCastException
      // before anything is bound.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (PlaylistEntry) value);
      }

      protected void bind(SupportSQLiteStatement stmt, PlaylistEntry value) {
        // Index 1 is _id. The field is always bound as a long, so whatever id the entry holds,
        // including 0, is written as is.
        stmt.bindLong(1, value.id);
        // Null strings take the bindNull path, so bindString is only ever handed a non-null value. id, numTracks
        // and duration are primitives and have no null branch.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        // Indexes 4 and 5 are num_tracks and duration. Both come from long fields, so they are
        // bound directly.
        stmt.bindLong(4, value.numTracks);
        stmt.bindLong(5, value.duration);
        // From index 6 to 17 the values come from getters rather than fields. Here getSortKey
        // fills date_added, getSearchKey fills date_modified, and getDisplayName through getColor
        // fill reserve_field_1 to reserve_field_10. The read loops below use exactly the same
        // pairing, so a row read back puts each value into the setter matching the getter it was
        // written from.
        if (value.getSortKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSortKey());
        }
        if (value.getSearchKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSearchKey());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDisplayName());
        }
        if (value.getIconPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIconPath());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSummary());
        }
        if (value.getOwnerName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOwnerName());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGenre());
        }
        if (value.getKeyword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getKeyword());
        }
        if (value.getSource() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSource());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNotes());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLabel());
        }
        if (value.getColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getColor());
        }
      }
    };
    // Deletes only rows where both the id and the type match. If type is bound as null, "type =
    // NULL" is never true in SQL, so nothing is removed.
    this.__preparedStmtOfDeleteByIdAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Playlists WHERE _id = ? and type = ?";
      }
    };
    this.__preparedStmtOfDeleteByTitleAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both sides go through SQLite's LOWER, which folds only ASCII letters by default. So
        // "Mix" matches "mix", but letters outside ASCII must match exactly.
        return "DELETE FROM Playlists WHERE LOWER(title) = LOWER(?) and type = ?";
      }
    };
    this.__preparedStmtOfUpdateTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run title, date_modified, then _id. updateTimestamp binds them in that
        // order even though its Java parameters put id first.
        return "UPDATE Playlists SET title = ?, date_modified = ? WHERE _id = ?";
      }
    };
    this.__preparedStmtOfUpdateLastModified = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE Playlists SET date_modified = ? WHERE _id = ?";
      }
    };
    this.__preparedStmtOfUpdateStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is num_tracks, duration, then _id, which matches the bind order in
        // updateStats.
        return "UPDATE Playlists SET num_tracks = ?, duration = ? WHERE _id = ?";
      }
    };
  }

  /**
   * Every column in this DAO is read and written as a long or a String, so no type converters are
   * needed and the list is empty.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * A single-row insert wrapped in its own transaction. On Android, if the caller is already
   * inside a transaction this one nests, and leaving it unmarked makes the whole outer transaction
   * roll back when it ends.
   */
  @Override
  public void insertPlaylist(final PlaylistEntry playlist) {
    // Room throws here when the call comes from a context tied to a suspending (coroutine)
    // transaction, which it does not allow for blocking DAO calls. The check runs before any
    // transaction work starts.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds the entry through bind(), runs
      // executeInsert and releases the statement. The new row id that executeInsert returns is not
      // passed back to the caller.
      this.__insertAdapterOfPlaylistEntry.insert(playlist);
      // setTransactionSuccessful sits after insert inside the try, so it is skipped when the insert throws, while endTransaction in
      // the finally runs on both paths.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Removes the rows matching both id and type and reports nothing back. A call that matches no
   * rows finishes normally with no error.
   */
  @Override
  public void deleteByIdAndType(final long id, final String type) {
    this.__db.assertNotSuspendingTransaction();
    // The statement is taken with acquire() and bound before the try. From the try onward, release() is called
    // with it on every path, including when executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByIdAndType.acquire();
    // Arguments are bound in placeholder order: _id at 1 and type at 2.
    _stmt.bindLong(1, id);
    if (type == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, type);
    }
    try {
      this.__db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows changed, and the code ignores it. So a
        // delete of zero rows looks the same to the caller as a delete of one.
        _stmt.executeUpdateDelete();
        // Reached only if executeUpdateDelete() returned normally. If it throws, the inner finally still calls endTransaction(),
        // and that happens before the outer finally.
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteByIdAndType.release(_stmt);
    }
  }

  /**
   * Sets both title and date_modified on the row with the given id. A null title or timestamp
   * stores SQL NULL in that column rather than skipping it. An id that matches no row changes
   * nothing and raises no error.
   */
  @Override
  public void updateTimestamp(final long id, final String title, final String timestamp) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateTimestamp.acquire();
    if (title == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, title);
    }
    if (timestamp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, timestamp);
    }
    // The id goes to the third placeholder, after the two SET values, because the WHERE clause
    // comes last in the SQL.
    _stmt.bindLong(3, id);
    try {
      this.__db.beginTransaction();
      try {
        // Runs inside its own transaction, so the two column changes for the row land together or
        // not at all.
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfUpdateTimestamp.release(_stmt);
    }
  }

  /**
   * Touches only date_modified. A null timestamp clears the column to NULL.
   */
  @Override
  public void updateLastModified(final long playlistId, final String timestamp) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateLastModified.acquire();
    if (timestamp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, timestamp);
    }
    // playlistId fills the second placeholder because the SET value comes first in the statement
    // text.
    _stmt.bindLong(2, playlistId);
    try {
      this.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfUpdateLastModified.release(_stmt);
    }
  }

  /**
   * Writes both counters for one playlist in a single statement. For example, updateStats(5, 12,
   * 3600) binds 12 at index 1, 3600 at index 2 and 5 at index 3, setting num_tracks to 12 and
   * duration to 3600 on the row whose _id is 5.
   */
  @Override
  public void updateStats(final long playlistId, final long trackNum, final long duration) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateStats.acquire();
    _stmt.bindLong(1, trackNum);
    _stmt.bindLong(2, duration);
    _stmt.bindLong(3, playlistId);
    try {
      this.__db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfUpdateStats.release(_stmt);
    }
  }

  /**
   * Counts rows whose title matches ignoring ASCII case and whose type matches exactly. For
   * example, a stored "Road Trip" counts for a title of "road trip". A null title or type matches
   * nothing and gives 0.
   */
  @Override
  public int countByNameAndType(final String title, final String type) {
    // RoomSQLiteQuery.acquire takes a query object from Room's shared pool, sized for two
    // arguments. It must be given back with release() once the cursor is done, which the finally
    // block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Playlists WHERE LOWER(title) = LOWER(?) AND type = ?", 2);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The suspending-transaction check comes after binding but before the query runs, so a
    // rejected call has already taken the pooled query and is still holding it when the check
    // throws.
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so moveToFirst succeeds in practice and the 0
      // branch is only a fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before release() on every path, including a throw from getInt.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns how many rows have this _id. Reading the count is the same single-row pattern as
   * countByNameAndType.
   */
  @Override
  public int countById(final long playlistId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Playlists WHERE _id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the date_added column of the row with this id, read as a string. The result is null
   * both when no row has the id and when the stored value is NULL, so the caller cannot tell these
   * two cases apart.
   */
  @Override
  public String getNameById(final long playlistId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT date_added FROM Playlists WHERE _id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up _id by title (ignoring ASCII case) and exact type. With no match it returns 0. With
   * several matches it returns the first row the cursor yields, and since the query has no ORDER
   * BY, which one that is is not fixed.
   */
  @Override
  public long getIdByName(final String title, final String type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT _id FROM Playlists WHERE LOWER(title) = LOWER(?) AND type = ?", 2);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // A result of 0 means no row matched. It collides with a stored row whose _id is itself 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest _id among rows of the given type. On an empty match, MAX still yields one
   * row holding NULL, so moveToFirst succeeds and the result is whatever getLong returns for NULL.
   * The 0 branch is reached only if the cursor has no row at all.
   */
  @Override
  public long getMaxId(final String type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(_id) FROM Playlists WHERE type = ?", 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row whose type equals the argument, in whatever order SQLite returns them, because
   * there is no ORDER BY. A null type gives an empty list.
   */
  @Override
  public List getAllByType(final String type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type = ?", 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a named column, so a schema without any of
      // these seventeen columns fails before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
      final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
      // The list is presized from the cursor's row count. It is always returned, possibly empty,
      // and never null.
      final List _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaylistEntry _item;
        _item = new PlaylistEntry();
        final long _tmpId;
        // _id, num_tracks and duration are read with getLong and no isNull check, because the
        // entry fields they fill are primitive longs.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpName;
        // Each string column is checked with isNull first, so a SQL NULL becomes a Java null
        // instead of whatever getString would give.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.type = _tmpType;
        final long _tmpNumTracks;
        _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
        _item.numTracks = _tmpNumTracks;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpCustom1;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmpCustom1 = null;
        } else {
          _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
        }
        // date_added feeds setSortKey, mirroring insert's bind, which writes getSortKey into the
        // date_added position.
        _item.setSortKey(_tmpCustom1);
        final String _tmpCustom2;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpCustom2 = null;
        } else {
          _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.setSearchKey(_tmpCustom2);
        final String _tmpCustom3;
        if (_cursor.isNull(_cursorIndexOfField1)) {
          _tmpCustom3 = null;
        } else {
          _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
        }
        // reserve_field_1 through reserve_field_10 fill setDisplayName, setIconPath, setSummary,
        // setOwnerName, setGenre, setKeyword, setSource, setNotes, setLabel and setColor in that
        // order. This is the same order insert binds them at indexes 8 to 17.
        _item.setDisplayName(_tmpCustom3);
        final String _tmpCustom4;
        if (_cursor.isNull(_cursorIndexOfField2)) {
          _tmpCustom4 = null;
        } else {
          _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
        }
        _item.setIconPath(_tmpCustom4);
        final String _tmpCustom5;
        if (_cursor.isNull(_cursorIndexOfField3)) {
          _tmpCustom5 = null;
        } else {
          _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
        }
        _item.setSummary(_tmpCustom5);
        final String _tmpCustom6;
        if (_cursor.isNull(_cursorIndexOfField4)) {
          _tmpCustom6 = null;
        } else {
          _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
        }
        _item.setOwnerName(_tmpCustom6);
        final String _tmpCustom7;
        if (_cursor.isNull(_cursorIndexOfField5)) {
          _tmpCustom7 = null;
        } else {
          _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
        }
        _item.setGenre(_tmpCustom7);
        final String _tmpCustom8;
        if (_cursor.isNull(_cursorIndexOfField6)) {
          _tmpCustom8 = null;
        } else {
          _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
        }
        _item.setKeyword(_tmpCustom8);
        final String _tmpCustom9;
        if (_cursor.isNull(_cursorIndexOfField7)) {
          _tmpCustom9 = null;
        } else {
          _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
        }
        _item.setSource(_tmpCustom9);
        final String _tmpCustom10;
        if (_cursor.isNull(_cursorIndexOfField8)) {
          _tmpCustom10 = null;
        } else {
          _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
        }
        _item.setNotes(_tmpCustom10);
        final String _tmpCustom11;
        if (_cursor.isNull(_cursorIndexOfField9)) {
          _tmpCustom11 = null;
        } else {
          _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
        }
        _item.setLabel(_tmpCustom11);
        final String _tmpCustom12;
        if (_cursor.isNull(_cursorIndexOfField10)) {
          _tmpCustom12 = null;
        } else {
          _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
        }
        _item.setColor(_tmpCustom12);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block runs whether the loop finishes or a getter throws, so the cursor is
      // closed and the pooled query returned on both paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose type is not the literal 'USER', ordered by ascending _id. Rows with a
   * NULL type are left out too, because NULL <> 'USER' is not true in SQL.
   */
  @Override
  public List getAllPlaylists() {
    // The argument count is 0 because the 'USER' value is part of the SQL text rather than a bound
    // parameter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type <> 'USER' ORDER BY _id", 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
      final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
      final List _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
      // Each row is mapped with the same column-to-field pairing as getAllByType, so a change to
      // that mapping has to be repeated here.
      while (_cursor.moveToNext()) {
        final PlaylistEntry _item;
        _item = new PlaylistEntry();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.type = _tmpType;
        final long _tmpNumTracks;
        _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
        _item.numTracks = _tmpNumTracks;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpCustom1;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmpCustom1 = null;
        } else {
          _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
        }
        _item.setSortKey(_tmpCustom1);
        final String _tmpCustom2;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpCustom2 = null;
        } else {
          _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.setSearchKey(_tmpCustom2);
        final String _tmpCustom3;
        if (_cursor.isNull(_cursorIndexOfField1)) {
          _tmpCustom3 = null;
        } else {
          _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
        }
        _item.setDisplayName(_tmpCustom3);
        final String _tmpCustom4;
        if (_cursor.isNull(_cursorIndexOfField2)) {
          _tmpCustom4 = null;
        } else {
          _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
        }
        _item.setIconPath(_tmpCustom4);
        final String _tmpCustom5;
        if (_cursor.isNull(_cursorIndexOfField3)) {
          _tmpCustom5 = null;
        } else {
          _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
        }
        _item.setSummary(_tmpCustom5);
        final String _tmpCustom6;
        if (_cursor.isNull(_cursorIndexOfField4)) {
          _tmpCustom6 = null;
        } else {
          _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
        }
        _item.setOwnerName(_tmpCustom6);
        final String _tmpCustom7;
        if (_cursor.isNull(_cursorIndexOfField5)) {
          _tmpCustom7 = null;
        } else {
          _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
        }
        _item.setGenre(_tmpCustom7);
        final String _tmpCustom8;
        if (_cursor.isNull(_cursorIndexOfField6)) {
          _tmpCustom8 = null;
        } else {
          _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
        }
        _item.setKeyword(_tmpCustom8);
        final String _tmpCustom9;
        if (_cursor.isNull(_cursorIndexOfField7)) {
          _tmpCustom9 = null;
        } else {
          _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
        }
        _item.setSource(_tmpCustom9);
        final String _tmpCustom10;
        if (_cursor.isNull(_cursorIndexOfField8)) {
          _tmpCustom10 = null;
        } else {
          _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
        }
        _item.setNotes(_tmpCustom10);
        final String _tmpCustom11;
        if (_cursor.isNull(_cursorIndexOfField9)) {
          _tmpCustom11 = null;
        } else {
          _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
        }
        _item.setLabel(_tmpCustom11);
        final String _tmpCustom12;
        if (_cursor.isNull(_cursorIndexOfField10)) {
          _tmpCustom12 = null;
        } else {
          _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
        }
        _item.setColor(_tmpCustom12);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the whole table with no filter and no ORDER BY. Every row becomes a PlaylistEntry held
   * in memory at once.
   */
  @Override
  public List getAllEntries() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists", 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
      final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
      // The list's capacity equals the table's row count at query time.
      final List _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaylistEntry _item;
        _item = new PlaylistEntry();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.type = _tmpType;
        final long _tmpNumTracks;
        _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
        _item.numTracks = _tmpNumTracks;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpCustom1;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmpCustom1 = null;
        } else {
          _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
        }
        _item.setSortKey(_tmpCustom1);
        final String _tmpCustom2;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpCustom2 = null;
        } else {
          _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.setSearchKey(_tmpCustom2);
        final String _tmpCustom3;
        if (_cursor.isNull(_cursorIndexOfField1)) {
          _tmpCustom3 = null;
        } else {
          _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
        }
        _item.setDisplayName(_tmpCustom3);
        final String _tmpCustom4;
        if (_cursor.isNull(_cursorIndexOfField2)) {
          _tmpCustom4 = null;
        } else {
          _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
        }
        _item.setIconPath(_tmpCustom4);
        final String _tmpCustom5;
        if (_cursor.isNull(_cursorIndexOfField3)) {
          _tmpCustom5 = null;
        } else {
          _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
        }
        _item.setSummary(_tmpCustom5);
        final String _tmpCustom6;
        if (_cursor.isNull(_cursorIndexOfField4)) {
          _tmpCustom6 = null;
        } else {
          _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
        }
        _item.setOwnerName(_tmpCustom6);
        final String _tmpCustom7;
        if (_cursor.isNull(_cursorIndexOfField5)) {
          _tmpCustom7 = null;
        } else {
          _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
        }
        _item.setGenre(_tmpCustom7);
        final String _tmpCustom8;
        if (_cursor.isNull(_cursorIndexOfField6)) {
          _tmpCustom8 = null;
        } else {
          _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
        }
        _item.setKeyword(_tmpCustom8);
        final String _tmpCustom9;
        if (_cursor.isNull(_cursorIndexOfField7)) {
          _tmpCustom9 = null;
        } else {
          _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
        }
        _item.setSource(_tmpCustom9);
        final String _tmpCustom10;
        if (_cursor.isNull(_cursorIndexOfField8)) {
          _tmpCustom10 = null;
        } else {
          _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
        }
        _item.setNotes(_tmpCustom10);
        final String _tmpCustom11;
        if (_cursor.isNull(_cursorIndexOfField9)) {
          _tmpCustom11 = null;
        } else {
          _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
        }
        _item.setLabel(_tmpCustom11);
        final String _tmpCustom12;
        if (_cursor.isNull(_cursorIndexOfField10)) {
          _tmpCustom12 = null;
        } else {
          _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
        }
        _item.setColor(_tmpCustom12);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches rows whose type is not 'USER' with a caller-supplied LIKE pattern, ordered by _id.
   * The pattern is not wrapped in wildcards, so a plain "rock" matches only a title equal to it
   * ignoring case, while "%rock%" matches any title that contains it.
   */
  @Override
  public List searchByName(final String title) {
    // The title is lowered but the pattern is not. SQLite's LIKE ignores ASCII case by default, so
    // an uppercase pattern such as "%ROCK%" still matches a stored "Rock Anthems".
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type <> 'USER' AND LOWER(title) like ? ORDER BY _id", 1);
    int _argIndex = 1;
    // A null pattern makes the LIKE test NULL for every row, so the result is an empty list.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
      final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
      final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
      final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
      final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
      final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
      final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
      final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
      final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
      final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
      final List _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaylistEntry _item;
        _item = new PlaylistEntry();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.type = _tmpType;
        final long _tmpNumTracks;
        _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
        _item.numTracks = _tmpNumTracks;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpCustom1;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _tmpCustom1 = null;
        } else {
          _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
        }
        _item.setSortKey(_tmpCustom1);
        final String _tmpCustom2;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmpCustom2 = null;
        } else {
          _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
        }
        _item.setSearchKey(_tmpCustom2);
        final String _tmpCustom3;
        if (_cursor.isNull(_cursorIndexOfField1)) {
          _tmpCustom3 = null;
        } else {
          _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
        }
        _item.setDisplayName(_tmpCustom3);
        final String _tmpCustom4;
        if (_cursor.isNull(_cursorIndexOfField2)) {
          _tmpCustom4 = null;
        } else {
          _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
        }
        _item.setIconPath(_tmpCustom4);
        final String _tmpCustom5;
        if (_cursor.isNull(_cursorIndexOfField3)) {
          _tmpCustom5 = null;
        } else {
          _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
        }
        _item.setSummary(_tmpCustom5);
        final String _tmpCustom6;
        if (_cursor.isNull(_cursorIndexOfField4)) {
          _tmpCustom6 = null;
        } else {
          _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
        }
        _item.setOwnerName(_tmpCustom6);
        final String _tmpCustom7;
        if (_cursor.isNull(_cursorIndexOfField5)) {
          _tmpCustom7 = null;
        } else {
          _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
        }
        _item.setGenre(_tmpCustom7);
        final String _tmpCustom8;
        if (_cursor.isNull(_cursorIndexOfField6)) {
          _tmpCustom8 = null;
        } else {
          _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
        }
        _item.setKeyword(_tmpCustom8);
        final String _tmpCustom9;
        if (_cursor.isNull(_cursorIndexOfField7)) {
          _tmpCustom9 = null;
        } else {
          _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
        }
        _item.setSource(_tmpCustom9);
        final String _tmpCustom10;
        if (_cursor.isNull(_cursorIndexOfField8)) {
          _tmpCustom10 = null;
        } else {
          _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
        }
        _item.setNotes(_tmpCustom10);
        final String _tmpCustom11;
        if (_cursor.isNull(_cursorIndexOfField9)) {
          _tmpCustom11 = null;
        } else {
          _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
        }
        _item.setLabel(_tmpCustom11);
        final String _tmpCustom12;
        if (_cursor.isNull(_cursorIndexOfField10)) {
          _tmpCustom12 = null;
        } else {
          _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
        }
        _item.setColor(_tmpCustom12);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a LiveData list of rows of one type, sorted ascending by the column that sortOrder
   * names. The query is bound now but runs only when the LiveData is observed, so no
   * suspending-transaction check is made in this method.
   */
  @Override
  public LiveData getLive(final String type, final String sortOrder) {
    // Every CASE test compares the same bound sortOrder, so one branch is chosen for all rows. For
    // example, "num_tracks" makes the second test true and rows sort by num_tracks, so 9 tracks
    // comes before 12. date_added and date_modified are written with bindString in this class, so
    // those branches compare as text. If sortOrder matches no name, or is null, the CASE is NULL
    // for every row and the order is not fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type = ? ORDER BY CASE WHEN ? = 'title'      THEN title COLLATE NOCASE     WHEN ? = 'num_tracks' THEN num_tracks     WHEN ? = 'date_added' THEN date_added     WHEN ? = 'date_modified' THEN date_modified     WHEN ? = 'duration'   THEN duration END ASC ", 6);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // sortOrder is bound at indexes 2 through 6, once for each of the five CASE placeholders.
    // Leaving any one unbound would make its test compare against NULL.
    _argIndex = 2;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 3;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 4;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 5;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 6;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    // Room's invalidation tracker reruns the callable on a background executor after writes to
    // Playlists while the LiveData has active observers. The false flag means the query is not
    // wrapped in a transaction.
    return this.__db.getInvalidationTracker().createLiveData(new String[] {"Playlists"}, false, new Callable<List<PlaylistEntry>>() {
      @Override
      public List<PlaylistEntry> call() {
        // The one _statement bound above is reused on every rerun, so the arguments stay fixed for
        // the life of this LiveData. A different type or sort order needs a new call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
          final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
          final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
          final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
          final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
          final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
          final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
          final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
          final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
          final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
          final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
          // Each rerun builds a brand-new list from a fresh cursor, and the observer receives that
          // new list.
          final List<PlaylistEntry> _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlaylistEntry _item;
            _item = new PlaylistEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.name = _tmpName;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.type = _tmpType;
            final long _tmpNumTracks;
            _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
            _item.numTracks = _tmpNumTracks;
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.duration = _tmpDuration;
            final String _tmpCustom1;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmpCustom1 = null;
            } else {
              _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
            }
            _item.setSortKey(_tmpCustom1);
            final String _tmpCustom2;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpCustom2 = null;
            } else {
              _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
            }
            _item.setSearchKey(_tmpCustom2);
            final String _tmpCustom3;
            if (_cursor.isNull(_cursorIndexOfField1)) {
              _tmpCustom3 = null;
            } else {
              _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
            }
            _item.setDisplayName(_tmpCustom3);
            final String _tmpCustom4;
            if (_cursor.isNull(_cursorIndexOfField2)) {
              _tmpCustom4 = null;
            } else {
              _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
            }
            _item.setIconPath(_tmpCustom4);
            final String _tmpCustom5;
            if (_cursor.isNull(_cursorIndexOfField3)) {
              _tmpCustom5 = null;
            } else {
              _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
            }
            _item.setSummary(_tmpCustom5);
            final String _tmpCustom6;
            if (_cursor.isNull(_cursorIndexOfField4)) {
              _tmpCustom6 = null;
            } else {
              _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
            }
            _item.setOwnerName(_tmpCustom6);
            final String _tmpCustom7;
            if (_cursor.isNull(_cursorIndexOfField5)) {
              _tmpCustom7 = null;
            } else {
              _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
            }
            _item.setGenre(_tmpCustom7);
            final String _tmpCustom8;
            if (_cursor.isNull(_cursorIndexOfField6)) {
              _tmpCustom8 = null;
            } else {
              _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
            }
            _item.setKeyword(_tmpCustom8);
            final String _tmpCustom9;
            if (_cursor.isNull(_cursorIndexOfField7)) {
              _tmpCustom9 = null;
            } else {
              _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
            }
            _item.setSource(_tmpCustom9);
            final String _tmpCustom10;
            if (_cursor.isNull(_cursorIndexOfField8)) {
              _tmpCustom10 = null;
            } else {
              _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
            }
            _item.setNotes(_tmpCustom10);
            final String _tmpCustom11;
            if (_cursor.isNull(_cursorIndexOfField9)) {
              _tmpCustom11 = null;
            } else {
              _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
            }
            _item.setLabel(_tmpCustom11);
            final String _tmpCustom12;
            if (_cursor.isNull(_cursorIndexOfField10)) {
              _tmpCustom12 = null;
            } else {
              _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
            }
            _item.setColor(_tmpCustom12);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run, so the same bound statement stays ready for
          // the next rerun.
          _cursor.close();
        }
      }

      // The query is released once the observed callable is collected.
      @Override
      protected void finalize() {
        // call() never calls release() on _statement, so this is the only place the shown code does so
        // for this query.
        _statement.release();
      }
    });
  }

  /**
   * The descending counterpart of getLive. It binds the same six arguments and maps rows the same
   * way, and only the ASC becomes DESC.
   */
  @Override
  public LiveData getSongsLive(final String type, final String sortOrder) {
    // With DESC and sortOrder "duration", the longest duration comes first. With an unmatched or
    // null sortOrder, every CASE value is NULL and the order is not fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type = ? ORDER BY CASE WHEN ? = 'title'      THEN title COLLATE NOCASE     WHEN ? = 'num_tracks' THEN num_tracks     WHEN ? = 'date_added' THEN date_added     WHEN ? = 'date_modified' THEN date_modified     WHEN ? = 'duration'   THEN duration END DESC ", 6);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 3;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 4;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 5;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 6;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    // As in getLive, the query reruns after each write to Playlists while observed, using the
    // arguments bound at creation.
    return this.__db.getInvalidationTracker().createLiveData(new String[] {"Playlists"}, false, new Callable<List<PlaylistEntry>>() {
      @Override
      public List<PlaylistEntry> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
          final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
          final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
          final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
          final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
          final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
          final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
          final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
          final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
          final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
          final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
          final List<PlaylistEntry> _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlaylistEntry _item;
            _item = new PlaylistEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.name = _tmpName;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.type = _tmpType;
            final long _tmpNumTracks;
            _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
            _item.numTracks = _tmpNumTracks;
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.duration = _tmpDuration;
            final String _tmpCustom1;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmpCustom1 = null;
            } else {
              _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
            }
            _item.setSortKey(_tmpCustom1);
            final String _tmpCustom2;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpCustom2 = null;
            } else {
              _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
            }
            _item.setSearchKey(_tmpCustom2);
            final String _tmpCustom3;
            if (_cursor.isNull(_cursorIndexOfField1)) {
              _tmpCustom3 = null;
            } else {
              _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
            }
            _item.setDisplayName(_tmpCustom3);
            final String _tmpCustom4;
            if (_cursor.isNull(_cursorIndexOfField2)) {
              _tmpCustom4 = null;
            } else {
              _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
            }
            _item.setIconPath(_tmpCustom4);
            final String _tmpCustom5;
            if (_cursor.isNull(_cursorIndexOfField3)) {
              _tmpCustom5 = null;
            } else {
              _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
            }
            _item.setSummary(_tmpCustom5);
            final String _tmpCustom6;
            if (_cursor.isNull(_cursorIndexOfField4)) {
              _tmpCustom6 = null;
            } else {
              _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
            }
            _item.setOwnerName(_tmpCustom6);
            final String _tmpCustom7;
            if (_cursor.isNull(_cursorIndexOfField5)) {
              _tmpCustom7 = null;
            } else {
              _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
            }
            _item.setGenre(_tmpCustom7);
            final String _tmpCustom8;
            if (_cursor.isNull(_cursorIndexOfField6)) {
              _tmpCustom8 = null;
            } else {
              _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
            }
            _item.setKeyword(_tmpCustom8);
            final String _tmpCustom9;
            if (_cursor.isNull(_cursorIndexOfField7)) {
              _tmpCustom9 = null;
            } else {
              _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
            }
            _item.setSource(_tmpCustom9);
            final String _tmpCustom10;
            if (_cursor.isNull(_cursorIndexOfField8)) {
              _tmpCustom10 = null;
            } else {
              _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
            }
            _item.setNotes(_tmpCustom10);
            final String _tmpCustom11;
            if (_cursor.isNull(_cursorIndexOfField9)) {
              _tmpCustom11 = null;
            } else {
              _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
            }
            _item.setLabel(_tmpCustom11);
            final String _tmpCustom12;
            if (_cursor.isNull(_cursorIndexOfField10)) {
              _tmpCustom12 = null;
            } else {
              _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
            }
            _item.setColor(_tmpCustom12);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Like getLive, but it also filters with a LOWER(title) LIKE pattern supplied as keyword. The
   * keyword is not wrapped in wildcards, so the caller must include % to match part of a title.
   */
  @Override
  public LiveData searchLive(final String type, final String sortOrder, final String keyword) {
    // Seven placeholders: type at 1, the LIKE pattern at 2, then sortOrder for the five CASE tests
    // at 3 to 7. Moving the WHERE clause or the CASE would shift these indexes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type = ? AND LOWER(title) like ? ORDER BY CASE WHEN ? = 'title'      THEN title COLLATE NOCASE     WHEN ? = 'num_tracks' THEN num_tracks     WHEN ? = 'date_added' THEN date_added     WHEN ? = 'date_modified' THEN date_modified     WHEN ? = 'duration'   THEN duration END ASC ", 7);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    // A null keyword makes the LIKE test NULL, so the LiveData emits empty lists until a new call
    // supplies a pattern.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 4;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 5;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 6;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 7;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    // The filtered list is recomputed from the fixed pattern and sort after each change to
    // Playlists while observed.
    return this.__db.getInvalidationTracker().createLiveData(new String[] {"Playlists"}, false, new Callable<List<PlaylistEntry>>() {
      @Override
      public List<PlaylistEntry> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
          final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
          final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
          final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
          final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
          final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
          final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
          final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
          final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
          final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
          final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
          final List<PlaylistEntry> _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlaylistEntry _item;
            _item = new PlaylistEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.name = _tmpName;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.type = _tmpType;
            final long _tmpNumTracks;
            _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
            _item.numTracks = _tmpNumTracks;
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.duration = _tmpDuration;
            final String _tmpCustom1;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmpCustom1 = null;
            } else {
              _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
            }
            _item.setSortKey(_tmpCustom1);
            final String _tmpCustom2;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpCustom2 = null;
            } else {
              _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
            }
            _item.setSearchKey(_tmpCustom2);
            final String _tmpCustom3;
            if (_cursor.isNull(_cursorIndexOfField1)) {
              _tmpCustom3 = null;
            } else {
              _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
            }
            _item.setDisplayName(_tmpCustom3);
            final String _tmpCustom4;
            if (_cursor.isNull(_cursorIndexOfField2)) {
              _tmpCustom4 = null;
            } else {
              _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
            }
            _item.setIconPath(_tmpCustom4);
            final String _tmpCustom5;
            if (_cursor.isNull(_cursorIndexOfField3)) {
              _tmpCustom5 = null;
            } else {
              _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
            }
            _item.setSummary(_tmpCustom5);
            final String _tmpCustom6;
            if (_cursor.isNull(_cursorIndexOfField4)) {
              _tmpCustom6 = null;
            } else {
              _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
            }
            _item.setOwnerName(_tmpCustom6);
            final String _tmpCustom7;
            if (_cursor.isNull(_cursorIndexOfField5)) {
              _tmpCustom7 = null;
            } else {
              _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
            }
            _item.setGenre(_tmpCustom7);
            final String _tmpCustom8;
            if (_cursor.isNull(_cursorIndexOfField6)) {
              _tmpCustom8 = null;
            } else {
              _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
            }
            _item.setKeyword(_tmpCustom8);
            final String _tmpCustom9;
            if (_cursor.isNull(_cursorIndexOfField7)) {
              _tmpCustom9 = null;
            } else {
              _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
            }
            _item.setSource(_tmpCustom9);
            final String _tmpCustom10;
            if (_cursor.isNull(_cursorIndexOfField8)) {
              _tmpCustom10 = null;
            } else {
              _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
            }
            _item.setNotes(_tmpCustom10);
            final String _tmpCustom11;
            if (_cursor.isNull(_cursorIndexOfField9)) {
              _tmpCustom11 = null;
            } else {
              _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
            }
            _item.setLabel(_tmpCustom11);
            final String _tmpCustom12;
            if (_cursor.isNull(_cursorIndexOfField10)) {
              _tmpCustom12 = null;
            } else {
              _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
            }
            _item.setColor(_tmpCustom12);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The descending counterpart of searchLive. It uses the same seven bind positions, the same
   * keyword filter and the same row mapping, with the CASE order reversed.
   */
  @Override
  public LiveData getFilteredLive(final String type, final String sortOrder, final String keyword) {
    // For example, type "AUTO", keyword "%chill%" and sortOrder "num_tracks" list matching AUTO
    // playlists with the most tracks first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlists WHERE type = ? AND LOWER(title) like ? ORDER BY CASE WHEN ? = 'title'      THEN title COLLATE NOCASE      WHEN ? = 'num_tracks' THEN num_tracks     WHEN ? = 'date_added' THEN date_added     WHEN ? = 'date_modified' THEN date_modified     WHEN ? = 'duration'   THEN duration END DESC ", 7);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 4;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 5;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 6;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    _argIndex = 7;
    if (sortOrder == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sortOrder);
    }
    // Each rerun maps rows freshly and keeps the bound arguments from this call.
    return this.__db.getInvalidationTracker().createLiveData(new String[] {"Playlists"}, false, new Callable<List<PlaylistEntry>>() {
      @Override
      public List<PlaylistEntry> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNumTracks = CursorUtil.getColumnIndexOrThrow(_cursor, "num_tracks");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
          final int _cursorIndexOfField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
          final int _cursorIndexOfField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
          final int _cursorIndexOfField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
          final int _cursorIndexOfField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
          final int _cursorIndexOfField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
          final int _cursorIndexOfField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
          final int _cursorIndexOfField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
          final int _cursorIndexOfField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
          final int _cursorIndexOfField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
          final int _cursorIndexOfField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
          final List<PlaylistEntry> _result = new ArrayList<PlaylistEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlaylistEntry _item;
            _item = new PlaylistEntry();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.name = _tmpName;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.type = _tmpType;
            final long _tmpNumTracks;
            _tmpNumTracks = _cursor.getLong(_cursorIndexOfNumTracks);
            _item.numTracks = _tmpNumTracks;
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.duration = _tmpDuration;
            final String _tmpCustom1;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmpCustom1 = null;
            } else {
              _tmpCustom1 = _cursor.getString(_cursorIndexOfDateAdded);
            }
            _item.setSortKey(_tmpCustom1);
            final String _tmpCustom2;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmpCustom2 = null;
            } else {
              _tmpCustom2 = _cursor.getString(_cursorIndexOfDateModified);
            }
            _item.setSearchKey(_tmpCustom2);
            final String _tmpCustom3;
            if (_cursor.isNull(_cursorIndexOfField1)) {
              _tmpCustom3 = null;
            } else {
              _tmpCustom3 = _cursor.getString(_cursorIndexOfField1);
            }
            _item.setDisplayName(_tmpCustom3);
            final String _tmpCustom4;
            if (_cursor.isNull(_cursorIndexOfField2)) {
              _tmpCustom4 = null;
            } else {
              _tmpCustom4 = _cursor.getString(_cursorIndexOfField2);
            }
            _item.setIconPath(_tmpCustom4);
            final String _tmpCustom5;
            if (_cursor.isNull(_cursorIndexOfField3)) {
              _tmpCustom5 = null;
            } else {
              _tmpCustom5 = _cursor.getString(_cursorIndexOfField3);
            }
            _item.setSummary(_tmpCustom5);
            final String _tmpCustom6;
            if (_cursor.isNull(_cursorIndexOfField4)) {
              _tmpCustom6 = null;
            } else {
              _tmpCustom6 = _cursor.getString(_cursorIndexOfField4);
            }
            _item.setOwnerName(_tmpCustom6);
            final String _tmpCustom7;
            if (_cursor.isNull(_cursorIndexOfField5)) {
              _tmpCustom7 = null;
            } else {
              _tmpCustom7 = _cursor.getString(_cursorIndexOfField5);
            }
            _item.setGenre(_tmpCustom7);
            final String _tmpCustom8;
            if (_cursor.isNull(_cursorIndexOfField6)) {
              _tmpCustom8 = null;
            } else {
              _tmpCustom8 = _cursor.getString(_cursorIndexOfField6);
            }
            _item.setKeyword(_tmpCustom8);
            final String _tmpCustom9;
            if (_cursor.isNull(_cursorIndexOfField7)) {
              _tmpCustom9 = null;
            } else {
              _tmpCustom9 = _cursor.getString(_cursorIndexOfField7);
            }
            _item.setSource(_tmpCustom9);
            final String _tmpCustom10;
            if (_cursor.isNull(_cursorIndexOfField8)) {
              _tmpCustom10 = null;
            } else {
              _tmpCustom10 = _cursor.getString(_cursorIndexOfField8);
            }
            _item.setNotes(_tmpCustom10);
            final String _tmpCustom11;
            if (_cursor.isNull(_cursorIndexOfField9)) {
              _tmpCustom11 = null;
            } else {
              _tmpCustom11 = _cursor.getString(_cursorIndexOfField9);
            }
            _item.setLabel(_tmpCustom11);
            final String _tmpCustom12;
            if (_cursor.isNull(_cursorIndexOfField10)) {
              _tmpCustom12 = null;
            } else {
              _tmpCustom12 = _cursor.getString(_cursorIndexOfField10);
            }
            _item.setColor(_tmpCustom12);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
