/*
 * Reads and writes rows of the Members table for the MemberDao interface, turning each row into a
 * Song and each Song back into twenty bound columns. The constructor builds one insertion adapter,
 * one update adapter and four shared statements (three deletes and one update) on the given
 * RoomDatabase, and the write methods borrow and return them around each call. Plain queries
 * acquire a pooled RoomSQLiteQuery, bind arguments in placeholder order, read the cursor and then
 * close the cursor and release the query in a finally block. LiveData queries bind once and hand a
 * Callable to the invalidation tracker, which re-runs it whenever Members changes. Every write
 * runs inside its own beginTransaction/endTransaction pair and is committed only when the
 * statement returns normally.
 */
package app.playlist.members;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The unchecked warnings come from the raw EntityInsertionAdapter and
 * EntityDeletionOrUpdateAdapter fields, and from the cast of the raw songIds list to List<String>
 * in countSongsByIdsAndType. Removing the annotation changes no behaviour; it only brings those
 * warnings back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MemberDaoImpl implements MemberDao {
    // Every method goes through this database, for transactions, for running queries and, in the
    // LiveData methods, for its invalidation tracker. Statements and adapters built in the
    // constructor are tied to this same instance.
    private final RoomDatabase __db;

    // Shared by insert and insertAll. Each call binds one Song into the twenty-placeholder INSERT
    // from createQuery and runs it. A constraint conflict aborts that statement and throws, which
    // skips the caller's setTransactionSuccessful.
    private final EntityInsertionAdapter __insertAdapterOfSong;

    // Used only by updateAll. It rewrites all twenty columns of the row whose _id equals the
    // Song's id, so any field left unset on the Song overwrites the stored value.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfSong;

    // Backs deleteByPlaylistAndType. Argument 1 is the playlist id and argument 2 is the type
    // string.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistType;

    // Backs deleteBySongId. Its single argument is the song id, and it matches that song in every
    // playlist and under every type.
    private final SharedSQLiteStatement __preparedStmtOfDeleteBySong;

    // Backs deleteByPlaylistSongType. Arguments are bound in the order playlist id, song id, type,
    // matching the placeholder order of its DELETE.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistIdAndSongIdAndType;

    // Backs updatePlaylistForSong. Argument 1 is the new playlist id, and arguments 2 and 3 select
    // the rows by song id and type.
    private final SharedSQLiteStatement __preparedStmtOfUpdatePlaylistForSong;

    // Only wires up the adapters and shared statements; no SQL runs here. A SharedSQLiteStatement
    // calls its createQuery when a statement is first acquired, so an SQL error in one of these
    // strings surfaces at the first call of the method that uses it, not at construction.
    public MemberDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The insertion adapter pairs the INSERT text with bind logic. The column list in
        // createQuery and the indexes in bindSong must stay in the same order; adding a column
        // means updating both and the placeholder count.
        this.__insertAdapterOfSong = new EntityInsertionAdapter(__db) {
            @Override
            protected String createQuery() {
                // The first value is wrapped in nullif(?, 0), so a Song whose id is 0 reaches the
                // _id column as NULL rather than 0, while any other id is written exactly as
                // given. The other nineteen placeholders map one-to-one to the listed columns.
                return "INSERT OR ABORT INTO `Members` (`_id`,`playlist_id`,`song_id`,`type`,`duration`,`position`,`play_count`,`rating`,`date_added`,`last_played_at`,`reserve_field_1`,`reserve_field_2`,`reserve_field_3`,`reserve_field_4`,`reserve_field_5`,`reserve_field_6`,`reserve_field_7`,`reserve_field_8`,`reserve_field_9`,`reserve_field_10`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // The adapter hands in a plain Object, so it is cast to Song here. Passing any other
            // entity type fails with ClassCastException before anything is bound.
            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindSong(statement, (Song) entity);
            }

            // Binds by position: 1 id, 2 playlist id, 3 song id, 4 type, 5 duration, 6 position, 7
            // play count, 8 rating, 9 date added, 10 last played, 11 to 20 the ten reserve fields.
            // Numeric fields are bound directly. Each String field is checked for null first,
            // because a null is stored with bindNull.
            protected void bindSong(SupportSQLiteStatement stmt, Song value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.getPlaylistId());
                stmt.bindLong(3, value.getSongId());
                // A null type is stored as SQL NULL. The lookups in this class compare with type =
                // ?, and a NULL never equals anything, so a row stored with a null type is not
                // found by countMemberOf, getRating, getMemberByKey or the type-filtered deletes.
                if (value.getType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getType());
                }
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPosition());
                stmt.bindLong(7, value.getPlayCount());
                // The float rating widens to double for bindDouble. For example, 4.5f is stored as
                // 4.5 and is read back with getFloat as 4.5f.
                stmt.bindDouble(8, value.getRating());
                // Date added and last played are stored as text, not as numbers. Any ordering on
                // them, such as the DESC in getRecentlyPlayedLive, therefore compares strings
                // character by character.
                if (value.getDateAdded() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDateAdded());
                }
                if (value.getLastPlayedAt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLastPlayedAt());
                }
                // The ten reserve fields follow the same null-or-string rule and take indexes 11
                // through 20 in order, reserve field 1 at 11 up to reserve field 10 at 20.
                if (value.getReserveField1() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getReserveField1());
                }
                if (value.getReserveField2() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReserveField2());
                }
                if (value.getReserveField3() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getReserveField3());
                }
                if (value.getReserveField4() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReserveField4());
                }
                if (value.getReserveField5() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReserveField5());
                }
                if (value.getReserveField6() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getReserveField6());
                }
                if (value.getReserveField7() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getReserveField7());
                }
                if (value.getReserveField8() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getReserveField8());
                }
                if (value.getReserveField9() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getReserveField9());
                }
                if (value.getReserveField10() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getReserveField10());
                }
            }
        };
        // The update adapter binds the same twenty values as the insert, then repeats the id as
        // the WHERE argument. It runs UPDATE OR ABORT, so a constraint conflict on one row throws
        // and stops the batch in updateAll.
        this.__updateAdapterOfSong = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            protected String createQuery() {
                // This statement has twenty-one placeholders: twenty SET values and one for the
                // WHERE. _id is set to the same value it is matched on, so the key itself never
                // changes through this path.
                return "UPDATE OR ABORT `Members` SET `_id` = ?,`playlist_id` = ?,`song_id` = ?,`type` = ?,`duration` = ?,`position` = ?,`play_count` = ?,`rating` = ?,`date_added` = ?,`last_played_at` = ?,`reserve_field_1` = ?,`reserve_field_2` = ?,`reserve_field_3` = ?,`reserve_field_4` = ?,`reserve_field_5` = ?,`reserve_field_6` = ?,`reserve_field_7` = ?,`reserve_field_8` = ?,`reserve_field_9` = ?,`reserve_field_10` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindSong(statement, (Song) entity);
            }

            // Indexes 1 to 20 mirror the insert adapter's bindSong exactly. Only index 21 is
            // added, and changing one copy without the other makes inserted and updated rows
            // disagree on column order.
            protected void bindSong(SupportSQLiteStatement stmt, Song value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.getPlaylistId());
                stmt.bindLong(3, value.getSongId());
                if (value.getType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getType());
                }
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPosition());
                stmt.bindLong(7, value.getPlayCount());
                stmt.bindDouble(8, value.getRating());
                if (value.getDateAdded() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDateAdded());
                }
                if (value.getLastPlayedAt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLastPlayedAt());
                }
                if (value.getReserveField1() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getReserveField1());
                }
                if (value.getReserveField2() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReserveField2());
                }
                if (value.getReserveField3() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getReserveField3());
                }
                if (value.getReserveField4() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReserveField4());
                }
                if (value.getReserveField5() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReserveField5());
                }
                if (value.getReserveField6() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getReserveField6());
                }
                if (value.getReserveField7() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getReserveField7());
                }
                if (value.getReserveField8() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getReserveField8());
                }
                if (value.getReserveField9() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getReserveField9());
                }
                if (value.getReserveField10() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getReserveField10());
                }
                // The id goes in twice, once at 1 for SET `_id` and once at 21 for WHERE. For
                // example, a Song with id 7 binds 7 at both, so it updates row 7 and leaves its
                // key at 7. If no row has that id, nothing changes and no error is raised.
                stmt.bindLong(21, value.id);
            }
        };
        // The statement deletes every member of one playlist that carries one type, leaving rows
        // of other types in that playlist alone.
        this.__preparedStmtOfDeleteByPlaylistType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With type bound as NULL the comparison type = NULL is never true, so the DELETE
                // removes nothing.
                final String _query = "DELETE FROM Members WHERE playlist_id = ? AND type =?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteBySong = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The only filter is song_id, so one call clears that song from every playlist and
                // every type at once.
                final String _query = "DELETE FROM Members WHERE song_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByPlaylistIdAndSongIdAndType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // All three conditions must hold. For example, with playlist 3, song 12 and type
                // "x", a row with playlist 3, song 12 and type "y" stays.
                final String _query = "DELETE FROM Members WHERE playlist_id = ? AND song_id = ? AND type =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePlaylistForSong = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This moves rather than copies. Every row for the song and type, in whatever
                // playlist it sits, gets the new playlist_id, and the _id values stay as they
                // were.
                final String _query = "UPDATE Members SET playlist_id = ? WHERE song_id = ? AND type =?";
                return _query;
            }
        };
    }

    // Returns an empty list because every column maps to a long, a float or a String that SQLite
    // stores directly, so no type converter is needed for this DAO.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Returns every member of the playlist whose rating is at or above the bound, in no defined
    // order because the query has no ORDER BY. An unmatched playlist gives an empty list, never
    // null.
    @Override
    public List<Song> getMembersRatedAtLeast(final long playlistId, final float rating) {
        // The comparison is inclusive. With a bound of 3.0, a member rated 3.0 is returned, one
        // rated 2.9 is not.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating >= ?";
        // The pooled query object is sized for the two placeholders. It must be released exactly
        // once, which the finally block at the end of the method does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        // The float parameter widens to double before binding. A float bound such as 0.1f does not
        // widen to exactly 0.1, so compare stored ratings written the same way to keep boundaries
        // consistent.
        _statement.bindDouble(_argIndex, rating);
        // The check runs before any SQL, so a call made inside a suspending transaction fails here
        // without touching the database.
        __db.assertNotSuspendingTransaction();
        // The false argument asks for the cursor as the database returns it, without an in-memory
        // copy, and null means the query has no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once, before the loop, and reused for every row. A
            // missing column throws here rather than part way through filling the list.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
            final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
            final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
            final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
            final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
            final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
            final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
            final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
            final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
            final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
            final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
            // The list is presized from the cursor's row count, so filling it does not need to
            // grow the backing array.
            final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpSongId;
                _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                // The Song constructor takes only playlist id, song id, type and duration. Every
                // other column, starting with _id, is written after construction through the field
                // or a setter.
                final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // The id is assigned straight to the public field, not through a setter, and it is
                // what the update adapter later binds at indexes 1 and 21.
                _item.id = _tmpId;
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final long _tmpPlayCount;
                _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                _item.setPlayCount(_tmpPlayCount);
                final float _tmpRating;
                // The rating is read with getFloat, so the double stored by bindDouble comes back
                // narrowed to float.
                _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final String _tmpDateAdded;
                // Nullable text columns are checked with isNull before reading, so a NULL becomes
                // a Java null rather than whatever getString would return for it.
                if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                    _tmpDateAdded = null;
                } else {
                    _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                }
                _item.setDateAdded(_tmpDateAdded);
                final String _tmpLastPlayedAt;
                if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                    _tmpLastPlayedAt = null;
                } else {
                    _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                }
                _item.setLastPlayedAt(_tmpLastPlayedAt);
                final String _tmpReserveField1;
                if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                    _tmpReserveField1 = null;
                } else {
                    _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                }
                _item.setReserveField1(_tmpReserveField1);
                final String _tmpReserveField2;
                if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                    _tmpReserveField2 = null;
                } else {
                    _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                }
                _item.setReserveField2(_tmpReserveField2);
                final String _tmpReserveField3;
                if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                    _tmpReserveField3 = null;
                } else {
                    _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                }
                _item.setReserveField3(_tmpReserveField3);
                final String _tmpReserveField4;
                if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                    _tmpReserveField4 = null;
                } else {
                    _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                }
                _item.setReserveField4(_tmpReserveField4);
                final String _tmpReserveField5;
                if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                    _tmpReserveField5 = null;
                } else {
                    _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                }
                _item.setReserveField5(_tmpReserveField5);
                final String _tmpReserveField6;
                if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                    _tmpReserveField6 = null;
                } else {
                    _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                }
                _item.setReserveField6(_tmpReserveField6);
                final String _tmpReserveField7;
                if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                    _tmpReserveField7 = null;
                } else {
                    _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                }
                _item.setReserveField7(_tmpReserveField7);
                final String _tmpReserveField8;
                if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                    _tmpReserveField8 = null;
                } else {
                    _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                }
                _item.setReserveField8(_tmpReserveField8);
                final String _tmpReserveField9;
                if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                    _tmpReserveField9 = null;
                } else {
                    _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                }
                _item.setReserveField9(_tmpReserveField9);
                final String _tmpReserveField10;
                if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                    _tmpReserveField10 = null;
                } else {
                    _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                }
                _item.setReserveField10(_tmpReserveField10);
                // Each row becomes a new Song, added in cursor order. Nothing is cached, so two
                // calls return distinct objects even for the same rows.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns a LiveData that re-runs the query each time the Members table is invalidated while
    // it is observed. The query is bound once, here, so the playlist id stays fixed for this
    // LiveData's lifetime.
    @Override
    public LiveData<List<Song>> getRecentlyPlayedLive(final long playlistId) {
        // Rows sort by the last-played text in descending order. SQLite orders NULL below any
        // other value, so members never played, with a NULL last_played_at, come last.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? order by last_played_at DESC";
        // Unlike the plain queries, this statement is not released when the method returns,
        // because the Callable below reuses it for every refresh.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        // The table name list is what the tracker watches: any write to Members marks this
        // LiveData stale and schedules call() again. The false argument means each run is not
        // wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Members"}, false, new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                // Each refresh opens a fresh cursor over the same bound statement. No
                // assertNotSuspendingTransaction runs here because the tracker, not the caller,
                // decides when call() runs.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
                    final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
                    final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
                    final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
                    final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
                    final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
                    final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
                    final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
                    final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
                    final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
                    final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
                    // Each refresh builds a new list, so observers receive a new object even when
                    // the rows are unchanged.
                    final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        final long _tmpSongId;
                        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final long _tmpPlayCount;
                        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpPlayCount);
                        final float _tmpRating;
                        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                        _item.setRating(_tmpRating);
                        final String _tmpDateAdded;
                        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                            _tmpDateAdded = null;
                        } else {
                            _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                        }
                        _item.setDateAdded(_tmpDateAdded);
                        final String _tmpLastPlayedAt;
                        if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                            _tmpLastPlayedAt = null;
                        } else {
                            _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                        }
                        _item.setLastPlayedAt(_tmpLastPlayedAt);
                        final String _tmpReserveField1;
                        if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                            _tmpReserveField1 = null;
                        } else {
                            _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                        }
                        _item.setReserveField1(_tmpReserveField1);
                        final String _tmpReserveField2;
                        if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                            _tmpReserveField2 = null;
                        } else {
                            _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                        }
                        _item.setReserveField2(_tmpReserveField2);
                        final String _tmpReserveField3;
                        if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                            _tmpReserveField3 = null;
                        } else {
                            _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                        }
                        _item.setReserveField3(_tmpReserveField3);
                        final String _tmpReserveField4;
                        if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                            _tmpReserveField4 = null;
                        } else {
                            _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                        }
                        _item.setReserveField4(_tmpReserveField4);
                        final String _tmpReserveField5;
                        if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                            _tmpReserveField5 = null;
                        } else {
                            _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                        }
                        _item.setReserveField5(_tmpReserveField5);
                        final String _tmpReserveField6;
                        if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                            _tmpReserveField6 = null;
                        } else {
                            _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                        }
                        _item.setReserveField6(_tmpReserveField6);
                        final String _tmpReserveField7;
                        if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                            _tmpReserveField7 = null;
                        } else {
                            _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                        }
                        _item.setReserveField7(_tmpReserveField7);
                        final String _tmpReserveField8;
                        if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                            _tmpReserveField8 = null;
                        } else {
                            _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                        }
                        _item.setReserveField8(_tmpReserveField8);
                        final String _tmpReserveField9;
                        if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                            _tmpReserveField9 = null;
                        } else {
                            _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                        }
                        _item.setReserveField9(_tmpReserveField9);
                        final String _tmpReserveField10;
                        if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                            _tmpReserveField10 = null;
                        } else {
                            _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                        }
                        _item.setReserveField10(_tmpReserveField10);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per refresh. The bound statement must stay open
                    // for the next run, so releasing it here would break later refreshes.
                    _cursor.close();
                }
            }

            // The query stays bound for the LiveData's lifetime and is released with the callable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Counts Members rows whose song_id is in the given list and whose type equals the given type.
    // The SQL text is assembled per call because the number of placeholders depends on the list
    // size.
    @Override
    public int countSongsByIdsAndType(final List songIds, final String type) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(*) FROM Members WHERE song_id IN (");
        // A null list still needs one placeholder so the SQL stays valid. For example, three ids
        // give an input size of 3, and null gives 1.
        final int _inputSize = songIds == null ? 1 : songIds.size();
        // The placeholders are comma-separated. Three ids produce "IN (?,?,?)", giving the full
        // text "... song_id IN (?,?,?) AND type = ?".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND type = ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        // One extra argument covers the type. With three ids this is 4, and the query is acquired
        // with room for four bindings.
        final int _argCount = _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (songIds == null) {
            _statement.bindNull(_argIndex);
        } else {
            // The raw list is read as strings, so each element must be a String or null, and each
            // is bound as text. A null element becomes a NULL inside IN, which matches no row.
            for (String _item : (List<String>) songIds) {
                if (_item == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindString(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        // The type always lands right after the ids, at index 1 plus the input size. With three
        // ids that is index 4; with a null list, index 2; with an empty list, index 1.
        _argIndex = 1 + _inputSize;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT always yields exactly one row, so the 0 in the else branch covers only a
            // cursor with no rows at all. A null list or null type still reaches this point and
            // counts 0 matches.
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

    // Adds up the duration of members of the playlist rated at or above the bound, using the same
    // inclusive filter as getMembersRatedAtLeast.
    @Override
    public long sumDurationRatedAtLeast(final long playlistId, final float rating) {
        // SUM returns one row even when nothing matches, but the value in that row is NULL rather
        // than 0, and that NULL is what getLong receives.
        final String _sql = "SELECT SUM(duration) FROM Members WHERE playlist_id = ? and rating >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // The else branch runs only when the cursor has no rows. For example, durations 180
            // and 240 that both pass the filter give 420.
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

    // Counts the rows matching playlist, song and type together. The result can exceed 1 if more
    // than one row shares the same three values.
    @Override
    public int countMemberOf(final long playlistId, final long songId, final String type) {
        final String _sql = "SELECT COUNT(*) FROM Members WHERE playlist_id = ? AND song_id = ? AND type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, songId);
        _argIndex = 3;
        // A null type is bound as NULL, which makes type = ? false for every row, so the count is
        // 0 whatever the playlist and song.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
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

    // Returns the rating of the first row matching playlist, song and type. Without ORDER BY,
    // which row is first is not defined when several rows match.
    @Override
    public float getRating(final long playlistId, final long songId, final String type) {
        final String _sql = "SELECT rating FROM Members WHERE playlist_id = ? AND song_id = ? AND type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, songId);
        _argIndex = 3;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final float _result;
            // Reads column 0, the only column selected, as a float.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getFloat(0);
            } else {
                // When no row matches, the result is 0f, the same value a stored rating of 0
                // produces. A caller that must tell them apart can check countMemberOf first.
                _result = 0f;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts every member of the playlist, whatever its type or rating.
    @Override
    public int countByPlaylist(final long playlistId) {
        final String _sql = "SELECT COUNT(*) FROM Members WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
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

    // Writes one Song through the insertion adapter. An id of 0 takes the nullif path in the
    // INSERT text, and any other id is written as given, which throws if it collides with an
    // existing row.
    @Override
    public void insert(final Song member) {
        // The suspending-transaction check comes before beginTransaction, so a misplaced call
        // fails without opening a transaction that would then need ending.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // __db.setTransactionSuccessful() is reached only when the adapter call returns normally. __db.endTransaction() runs in
            // every case, including after an abort.
            __insertAdapterOfSong.insert(member);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Removes the song from every playlist and every type in one statement. Deleting an id with no
    // rows is not an error and changes nothing.
    @Override
    public void deleteBySongId(final long songId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is borrowed here and handed back in the outer finally. Between
        // acquire and release no other call gets this same statement object.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySong.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction opens, and binding cannot write to the
        // database, so a failure at this point leaves nothing to roll back.
        _stmt.bindLong(_argIndex, songId);
        try {
            __db.beginTransaction();
            // __db.setTransactionSuccessful() runs only after _stmt.executeUpdateDelete() succeeds, and __db.endTransaction() runs whether or not it
            // did. Keep setTransactionSuccessful inside the try, immediately after the execute.
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // The statement is returned even if beginTransaction or the delete throws, so later
            // calls are not left without the shared statement.
            __preparedStmtOfDeleteBySong.release(_stmt);
        }
    }

    // Returns every member of the playlist as full Songs, mapped the same way as
    // getMembersRatedAtLeast and in no defined order.
    @Override
    public List<Song> getMembersByPlaylist(final long playlistId) {
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
            final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
            final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
            final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
            final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
            final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
            final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
            final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
            final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
            final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
            final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
            final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpSongId;
                _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final long _tmpPlayCount;
                _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                _item.setPlayCount(_tmpPlayCount);
                final float _tmpRating;
                _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final String _tmpDateAdded;
                if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                    _tmpDateAdded = null;
                } else {
                    _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                }
                _item.setDateAdded(_tmpDateAdded);
                final String _tmpLastPlayedAt;
                if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                    _tmpLastPlayedAt = null;
                } else {
                    _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                }
                _item.setLastPlayedAt(_tmpLastPlayedAt);
                final String _tmpReserveField1;
                if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                    _tmpReserveField1 = null;
                } else {
                    _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                }
                _item.setReserveField1(_tmpReserveField1);
                final String _tmpReserveField2;
                if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                    _tmpReserveField2 = null;
                } else {
                    _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                }
                _item.setReserveField2(_tmpReserveField2);
                final String _tmpReserveField3;
                if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                    _tmpReserveField3 = null;
                } else {
                    _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                }
                _item.setReserveField3(_tmpReserveField3);
                final String _tmpReserveField4;
                if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                    _tmpReserveField4 = null;
                } else {
                    _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                }
                _item.setReserveField4(_tmpReserveField4);
                final String _tmpReserveField5;
                if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                    _tmpReserveField5 = null;
                } else {
                    _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                }
                _item.setReserveField5(_tmpReserveField5);
                final String _tmpReserveField6;
                if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                    _tmpReserveField6 = null;
                } else {
                    _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                }
                _item.setReserveField6(_tmpReserveField6);
                final String _tmpReserveField7;
                if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                    _tmpReserveField7 = null;
                } else {
                    _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                }
                _item.setReserveField7(_tmpReserveField7);
                final String _tmpReserveField8;
                if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                    _tmpReserveField8 = null;
                } else {
                    _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                }
                _item.setReserveField8(_tmpReserveField8);
                final String _tmpReserveField9;
                if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                    _tmpReserveField9 = null;
                } else {
                    _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                }
                _item.setReserveField9(_tmpReserveField9);
                final String _tmpReserveField10;
                if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                    _tmpReserveField10 = null;
                } else {
                    _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                }
                _item.setReserveField10(_tmpReserveField10);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same filter as getMembersRatedAtLeast, so on an unchanged table the count equals the size of
    // that list. For example, ratings 2, 3 and 5 with a bound of 3 give 2.
    @Override
    public int countRatedAtLeast(final long playlistId, final float rating) {
        final String _sql = "SELECT COUNT(*) FROM Members WHERE playlist_id = ? and rating >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        __db.assertNotSuspendingTransaction();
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

    // Deletes the rows that match playlist, song and type together. A null type deletes nothing,
    // because type = NULL is never true.
    @Override
    public void deleteByPlaylistSongType(final long playlistId, final long songId,
            final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistIdAndSongIdAndType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, songId);
        _argIndex = 3;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        // Same order as the other writes: execute, then setTransactionSuccessful only on success, then endTransaction always, and
        // finally hand the statement back.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByPlaylistIdAndSongIdAndType.release(_stmt);
        }
    }

    // The bound is inclusive, as in the at-least queries. A member rated exactly at the bound is
    // counted both here and by countRatedAtLeast. For example, with ratings 2, 3 and 5 and a bound
    // of 3, this gives 2 and the other also gives 2.
    @Override
    public int countRatedAtMost(final long playlistId, final float rating) {
        final String _sql = "SELECT COUNT(*) FROM Members WHERE playlist_id = ? and rating <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        __db.assertNotSuspendingTransaction();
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

    // Totals the duration of all members of the playlist. With no members, SUM yields a single
    // NULL rather than an empty cursor, and that is what reaches getLong.
    @Override
    public long sumDurationByPlaylist(final long playlistId) {
        final String _sql = "SELECT SUM(duration) FROM Members WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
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

    // Returns only the song_id column for each member of the playlist. A song that appears under
    // two types shows up twice, because no DISTINCT is applied.
    @Override
    public List<Long> getSongIdsByPlaylist(final long playlistId) {
        final String _sql = "SELECT song_id FROM Members WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // Column 0 is the only column selected. A NULL song_id becomes a null element in
                // the list rather than being skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // The LiveData variant filters on rating at or above the bound and sorts descending by rating,
    // but only when sortField is exactly the string "rating".
    @Override
    public LiveData<List<Song>> getRatedAtLeastDescLive(final long playlistId, final float rating,
            final String sortField) {
        // The CASE yields the rating only when the third argument equals 'rating'. For any other
        // value, including NULL, it yields NULL for every row, so the ORDER BY has nothing to sort
        // on and the row order is not defined.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating >= ? ORDER BY CASE WHEN ? = 'rating' THEN rating END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        _argIndex = 3;
        // A null sortField is bound as NULL. NULL = 'rating' is not true, so the CASE falls
        // through and the result comes back unsorted, while the rating filter still applies.
        if (sortField == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sortField);
        }
        // The playlist, bound and sortField are fixed at this point, and later refreshes re-run
        // the same bound statement. To change the sort or filter, call the method again to get a
        // new LiveData.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Members"}, false, new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
                    final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
                    final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
                    final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
                    final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
                    final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
                    final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
                    final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
                    final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
                    final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
                    final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
                    final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        final long _tmpSongId;
                        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final long _tmpPlayCount;
                        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpPlayCount);
                        final float _tmpRating;
                        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                        _item.setRating(_tmpRating);
                        final String _tmpDateAdded;
                        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                            _tmpDateAdded = null;
                        } else {
                            _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                        }
                        _item.setDateAdded(_tmpDateAdded);
                        final String _tmpLastPlayedAt;
                        if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                            _tmpLastPlayedAt = null;
                        } else {
                            _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                        }
                        _item.setLastPlayedAt(_tmpLastPlayedAt);
                        final String _tmpReserveField1;
                        if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                            _tmpReserveField1 = null;
                        } else {
                            _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                        }
                        _item.setReserveField1(_tmpReserveField1);
                        final String _tmpReserveField2;
                        if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                            _tmpReserveField2 = null;
                        } else {
                            _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                        }
                        _item.setReserveField2(_tmpReserveField2);
                        final String _tmpReserveField3;
                        if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                            _tmpReserveField3 = null;
                        } else {
                            _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                        }
                        _item.setReserveField3(_tmpReserveField3);
                        final String _tmpReserveField4;
                        if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                            _tmpReserveField4 = null;
                        } else {
                            _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                        }
                        _item.setReserveField4(_tmpReserveField4);
                        final String _tmpReserveField5;
                        if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                            _tmpReserveField5 = null;
                        } else {
                            _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                        }
                        _item.setReserveField5(_tmpReserveField5);
                        final String _tmpReserveField6;
                        if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                            _tmpReserveField6 = null;
                        } else {
                            _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                        }
                        _item.setReserveField6(_tmpReserveField6);
                        final String _tmpReserveField7;
                        if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                            _tmpReserveField7 = null;
                        } else {
                            _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                        }
                        _item.setReserveField7(_tmpReserveField7);
                        final String _tmpReserveField8;
                        if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                            _tmpReserveField8 = null;
                        } else {
                            _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                        }
                        _item.setReserveField8(_tmpReserveField8);
                        final String _tmpReserveField9;
                        if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                            _tmpReserveField9 = null;
                        } else {
                            _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                        }
                        _item.setReserveField9(_tmpReserveField9);
                        final String _tmpReserveField10;
                        if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                            _tmpReserveField10 = null;
                        } else {
                            _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                        }
                        _item.setReserveField10(_tmpReserveField10);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the pooled query only once the Callable object is finalized, because every
            // refresh up to then depends on its bindings.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Totals durations for members rated at or below the bound. A member rated exactly at the
    // bound is included both here and in sumDurationRatedAtLeast, so the two sums can add up to
    // more than sumDurationByPlaylist.
    @Override
    public long sumDurationRatedAtMost(final long playlistId, final float rating) {
        final String _sql = "SELECT SUM(duration) FROM Members WHERE playlist_id = ? and rating <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        __db.assertNotSuspendingTransaction();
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

    // Returns full Songs for members rated at or below the bound, in no defined order. It pairs
    // with countRatedAtMost, which uses the same filter.
    @Override
    public List<Song> getRatedAtMost(final long playlistId, final float rating) {
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
            final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
            final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
            final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
            final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
            final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
            final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
            final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
            final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
            final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
            final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
            final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpSongId;
                _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final long _tmpPlayCount;
                _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                _item.setPlayCount(_tmpPlayCount);
                final float _tmpRating;
                _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final String _tmpDateAdded;
                if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                    _tmpDateAdded = null;
                } else {
                    _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                }
                _item.setDateAdded(_tmpDateAdded);
                final String _tmpLastPlayedAt;
                if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                    _tmpLastPlayedAt = null;
                } else {
                    _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                }
                _item.setLastPlayedAt(_tmpLastPlayedAt);
                final String _tmpReserveField1;
                if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                    _tmpReserveField1 = null;
                } else {
                    _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                }
                _item.setReserveField1(_tmpReserveField1);
                final String _tmpReserveField2;
                if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                    _tmpReserveField2 = null;
                } else {
                    _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                }
                _item.setReserveField2(_tmpReserveField2);
                final String _tmpReserveField3;
                if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                    _tmpReserveField3 = null;
                } else {
                    _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                }
                _item.setReserveField3(_tmpReserveField3);
                final String _tmpReserveField4;
                if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                    _tmpReserveField4 = null;
                } else {
                    _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                }
                _item.setReserveField4(_tmpReserveField4);
                final String _tmpReserveField5;
                if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                    _tmpReserveField5 = null;
                } else {
                    _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                }
                _item.setReserveField5(_tmpReserveField5);
                final String _tmpReserveField6;
                if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                    _tmpReserveField6 = null;
                } else {
                    _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                }
                _item.setReserveField6(_tmpReserveField6);
                final String _tmpReserveField7;
                if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                    _tmpReserveField7 = null;
                } else {
                    _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                }
                _item.setReserveField7(_tmpReserveField7);
                final String _tmpReserveField8;
                if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                    _tmpReserveField8 = null;
                } else {
                    _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                }
                _item.setReserveField8(_tmpReserveField8);
                final String _tmpReserveField9;
                if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                    _tmpReserveField9 = null;
                } else {
                    _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                }
                _item.setReserveField9(_tmpReserveField9);
                final String _tmpReserveField10;
                if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                    _tmpReserveField10 = null;
                } else {
                    _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                }
                _item.setReserveField10(_tmpReserveField10);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same as getRatedAtLeastDescLive except that a "rating" sortField sorts from lowest to
    // highest. Lower-rated members below the bound are still filtered out.
    @Override
    public LiveData<List<Song>> getRatedAtLeastAscLive(final long playlistId, final float rating,
            final String sortField) {
        // Only the ORDER BY direction differs from the DESC variant. With sortField "rating" and
        // ratings 5, 3 and 4 that pass the filter, the order is 3, 4, 5.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating >= ? ORDER BY CASE WHEN ? = 'rating' THEN rating END ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        _argIndex = 3;
        if (sortField == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sortField);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"Members"}, false, new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
                    final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
                    final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
                    final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
                    final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
                    final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
                    final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
                    final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
                    final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
                    final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
                    final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
                    final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        final long _tmpSongId;
                        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final long _tmpPlayCount;
                        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpPlayCount);
                        final float _tmpRating;
                        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                        _item.setRating(_tmpRating);
                        final String _tmpDateAdded;
                        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                            _tmpDateAdded = null;
                        } else {
                            _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                        }
                        _item.setDateAdded(_tmpDateAdded);
                        final String _tmpLastPlayedAt;
                        if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                            _tmpLastPlayedAt = null;
                        } else {
                            _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                        }
                        _item.setLastPlayedAt(_tmpLastPlayedAt);
                        final String _tmpReserveField1;
                        if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                            _tmpReserveField1 = null;
                        } else {
                            _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                        }
                        _item.setReserveField1(_tmpReserveField1);
                        final String _tmpReserveField2;
                        if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                            _tmpReserveField2 = null;
                        } else {
                            _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                        }
                        _item.setReserveField2(_tmpReserveField2);
                        final String _tmpReserveField3;
                        if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                            _tmpReserveField3 = null;
                        } else {
                            _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                        }
                        _item.setReserveField3(_tmpReserveField3);
                        final String _tmpReserveField4;
                        if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                            _tmpReserveField4 = null;
                        } else {
                            _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                        }
                        _item.setReserveField4(_tmpReserveField4);
                        final String _tmpReserveField5;
                        if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                            _tmpReserveField5 = null;
                        } else {
                            _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                        }
                        _item.setReserveField5(_tmpReserveField5);
                        final String _tmpReserveField6;
                        if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                            _tmpReserveField6 = null;
                        } else {
                            _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                        }
                        _item.setReserveField6(_tmpReserveField6);
                        final String _tmpReserveField7;
                        if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                            _tmpReserveField7 = null;
                        } else {
                            _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                        }
                        _item.setReserveField7(_tmpReserveField7);
                        final String _tmpReserveField8;
                        if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                            _tmpReserveField8 = null;
                        } else {
                            _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                        }
                        _item.setReserveField8(_tmpReserveField8);
                        final String _tmpReserveField9;
                        if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                            _tmpReserveField9 = null;
                        } else {
                            _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                        }
                        _item.setReserveField9(_tmpReserveField9);
                        final String _tmpReserveField10;
                        if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                            _tmpReserveField10 = null;
                        } else {
                            _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                        }
                        _item.setReserveField10(_tmpReserveField10);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in the other LiveData methods, releasing the statement here rather than after
            // each call() keeps its three bindings for later refreshes.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Inserts all members between one __db.beginTransaction() and one __db.endTransaction(). If any member aborts on a
    // conflict, __db.setTransactionSuccessful() is skipped for the whole batch. An empty array reaches the adapter with
    // nothing to write.
    @Override
    public void insertAll(final Song... members) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The array overload binds and runs the INSERT once per element in order, so the
            // members written before a failing one are rolled back together with it when
            // endTransaction runs.
            __insertAdapterOfSong.insert(members);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Runs the same SELECT and mapping as getMembersByPlaylist, so the two return equal lists for
    // the same playlist on an unchanged table.
    @Override
    public List<Song> getMembersOfPlaylist(final long playlistId) {
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
            final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
            final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
            final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
            final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
            final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
            final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
            final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
            final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
            final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
            final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
            final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpSongId;
                _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final long _tmpPlayCount;
                _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                _item.setPlayCount(_tmpPlayCount);
                final float _tmpRating;
                _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final String _tmpDateAdded;
                if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                    _tmpDateAdded = null;
                } else {
                    _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                }
                _item.setDateAdded(_tmpDateAdded);
                final String _tmpLastPlayedAt;
                if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                    _tmpLastPlayedAt = null;
                } else {
                    _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                }
                _item.setLastPlayedAt(_tmpLastPlayedAt);
                final String _tmpReserveField1;
                if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                    _tmpReserveField1 = null;
                } else {
                    _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                }
                _item.setReserveField1(_tmpReserveField1);
                final String _tmpReserveField2;
                if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                    _tmpReserveField2 = null;
                } else {
                    _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                }
                _item.setReserveField2(_tmpReserveField2);
                final String _tmpReserveField3;
                if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                    _tmpReserveField3 = null;
                } else {
                    _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                }
                _item.setReserveField3(_tmpReserveField3);
                final String _tmpReserveField4;
                if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                    _tmpReserveField4 = null;
                } else {
                    _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                }
                _item.setReserveField4(_tmpReserveField4);
                final String _tmpReserveField5;
                if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                    _tmpReserveField5 = null;
                } else {
                    _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                }
                _item.setReserveField5(_tmpReserveField5);
                final String _tmpReserveField6;
                if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                    _tmpReserveField6 = null;
                } else {
                    _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                }
                _item.setReserveField6(_tmpReserveField6);
                final String _tmpReserveField7;
                if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                    _tmpReserveField7 = null;
                } else {
                    _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                }
                _item.setReserveField7(_tmpReserveField7);
                final String _tmpReserveField8;
                if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                    _tmpReserveField8 = null;
                } else {
                    _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                }
                _item.setReserveField8(_tmpReserveField8);
                final String _tmpReserveField9;
                if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                    _tmpReserveField9 = null;
                } else {
                    _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                }
                _item.setReserveField9(_tmpReserveField9);
                final String _tmpReserveField10;
                if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                    _tmpReserveField10 = null;
                } else {
                    _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                }
                _item.setReserveField10(_tmpReserveField10);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Updates each member by its _id between one __db.beginTransaction() and one __db.endTransaction(). If any row aborts,
    // __db.setTransactionSuccessful() is skipped for the whole batch. Members whose id matches no row change nothing.
    @Override
    public void updateAll(final Song... members) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element binds its twenty values plus its id and runs the UPDATE once. The total
            // number of changed rows is returned by the adapter but not used here.
            __updateAdapterOfSong.handleMultiple(members);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns each song id that appears in any playlist, once. The query has no ORDER BY, so the
    // order is not defined.
    @Override
    public List<Long> getDistinctSongIds() {
        final String _sql = "SELECT distinct song_id FROM Members";
        // The query has no placeholders, so it is acquired with zero arguments and nothing is
        // bound before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // DISTINCT treats all NULLs as one group, so at most one null element appears in
                // the list.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Moves every row for the song and type into the given playlist. A null type moves nothing,
    // and if the song already has a row in the target playlist, that row and the moved ones then
    // share the same playlist, song and type.
    @Override
    public void updatePlaylistForSong(final long playlistId, final long songId, final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaylistForSong.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, songId);
        _argIndex = 3;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        // Same write order as the deletes: execute, setTransactionSuccessful on success, endTransaction always, then hand the
        // statement back.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdatePlaylistForSong.release(_stmt);
        }
    }

    // Looks up one member by playlist, song and type. It returns null when nothing matches,
    // including whenever type is null.
    @Override
    public Song getMemberByKey(final long playlistId, final long songId, final String type) {
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? AND song_id = ? AND type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, songId);
        _argIndex = 3;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
            final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
            final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
            final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
            final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
            final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
            final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
            final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
            final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
            final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
            final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
            final Song _result;
            // Only the first row is mapped and any further matches are ignored. Without ORDER BY,
            // which row comes first is not defined when several share the key.
            if (_cursor.moveToFirst()) {
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpSongId;
                _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                // The result is built the same way as the list queries' items: the four
                // constructor values first, then id and the setters.
                _result = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.id = _tmpId;
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _result.setPosition(_tmpPosition);
                final long _tmpPlayCount;
                _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                _result.setPlayCount(_tmpPlayCount);
                final float _tmpRating;
                _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                _result.setRating(_tmpRating);
                final String _tmpDateAdded;
                if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                    _tmpDateAdded = null;
                } else {
                    _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                }
                _result.setDateAdded(_tmpDateAdded);
                final String _tmpLastPlayedAt;
                if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                    _tmpLastPlayedAt = null;
                } else {
                    _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                }
                _result.setLastPlayedAt(_tmpLastPlayedAt);
                final String _tmpReserveField1;
                if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                    _tmpReserveField1 = null;
                } else {
                    _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                }
                _result.setReserveField1(_tmpReserveField1);
                final String _tmpReserveField2;
                if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                    _tmpReserveField2 = null;
                } else {
                    _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                }
                _result.setReserveField2(_tmpReserveField2);
                final String _tmpReserveField3;
                if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                    _tmpReserveField3 = null;
                } else {
                    _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                }
                _result.setReserveField3(_tmpReserveField3);
                final String _tmpReserveField4;
                if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                    _tmpReserveField4 = null;
                } else {
                    _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                }
                _result.setReserveField4(_tmpReserveField4);
                final String _tmpReserveField5;
                if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                    _tmpReserveField5 = null;
                } else {
                    _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                }
                _result.setReserveField5(_tmpReserveField5);
                final String _tmpReserveField6;
                if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                    _tmpReserveField6 = null;
                } else {
                    _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                }
                _result.setReserveField6(_tmpReserveField6);
                final String _tmpReserveField7;
                if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                    _tmpReserveField7 = null;
                } else {
                    _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                }
                _result.setReserveField7(_tmpReserveField7);
                final String _tmpReserveField8;
                if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                    _tmpReserveField8 = null;
                } else {
                    _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                }
                _result.setReserveField8(_tmpReserveField8);
                final String _tmpReserveField9;
                if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                    _tmpReserveField9 = null;
                } else {
                    _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                }
                _result.setReserveField9(_tmpReserveField9);
                final String _tmpReserveField10;
                if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                    _tmpReserveField10 = null;
                } else {
                    _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                }
                _result.setReserveField10(_tmpReserveField10);
            } else {
                // An empty cursor gives null, not an empty Song, so callers must check the result
                // before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Filters on rating at or below the bound and sorts ascending by rating when sortField is
    // "rating". Any other sortField leaves the filtered rows in an undefined order.
    @Override
    public LiveData<List<Song>> getRatedAtMostAscLive(final long playlistId, final float rating,
            final String sortField) {
        // With a bound of 3 and sortField "rating", ratings 3, 1 and 2 come out as 1, 2, 3. With
        // sortField "title", the same three rows come out in no set order.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating <= ? ORDER BY CASE WHEN ? = 'rating' THEN rating END ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        _argIndex = 3;
        if (sortField == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sortField);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"Members"}, false, new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
                    final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
                    final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
                    final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
                    final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
                    final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
                    final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
                    final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
                    final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
                    final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
                    final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
                    final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        final long _tmpSongId;
                        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final long _tmpPlayCount;
                        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpPlayCount);
                        final float _tmpRating;
                        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                        _item.setRating(_tmpRating);
                        final String _tmpDateAdded;
                        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                            _tmpDateAdded = null;
                        } else {
                            _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                        }
                        _item.setDateAdded(_tmpDateAdded);
                        final String _tmpLastPlayedAt;
                        if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                            _tmpLastPlayedAt = null;
                        } else {
                            _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                        }
                        _item.setLastPlayedAt(_tmpLastPlayedAt);
                        final String _tmpReserveField1;
                        if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                            _tmpReserveField1 = null;
                        } else {
                            _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                        }
                        _item.setReserveField1(_tmpReserveField1);
                        final String _tmpReserveField2;
                        if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                            _tmpReserveField2 = null;
                        } else {
                            _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                        }
                        _item.setReserveField2(_tmpReserveField2);
                        final String _tmpReserveField3;
                        if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                            _tmpReserveField3 = null;
                        } else {
                            _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                        }
                        _item.setReserveField3(_tmpReserveField3);
                        final String _tmpReserveField4;
                        if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                            _tmpReserveField4 = null;
                        } else {
                            _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                        }
                        _item.setReserveField4(_tmpReserveField4);
                        final String _tmpReserveField5;
                        if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                            _tmpReserveField5 = null;
                        } else {
                            _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                        }
                        _item.setReserveField5(_tmpReserveField5);
                        final String _tmpReserveField6;
                        if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                            _tmpReserveField6 = null;
                        } else {
                            _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                        }
                        _item.setReserveField6(_tmpReserveField6);
                        final String _tmpReserveField7;
                        if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                            _tmpReserveField7 = null;
                        } else {
                            _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                        }
                        _item.setReserveField7(_tmpReserveField7);
                        final String _tmpReserveField8;
                        if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                            _tmpReserveField8 = null;
                        } else {
                            _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                        }
                        _item.setReserveField8(_tmpReserveField8);
                        final String _tmpReserveField9;
                        if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                            _tmpReserveField9 = null;
                        } else {
                            _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                        }
                        _item.setReserveField9(_tmpReserveField9);
                        final String _tmpReserveField10;
                        if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                            _tmpReserveField10 = null;
                        } else {
                            _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                        }
                        _item.setReserveField10(_tmpReserveField10);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the pooled query only when the Callable is finalized, not after each query
            // run.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Deletes all members of the playlist that carry the given type. Rows of other types in that
    // playlist, and rows of that type in other playlists, stay.
    @Override
    public void deleteByPlaylistAndType(final long playlistId, final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        // The order is the same as in the other writes: transaction inside, statement release
        // outside, so the statement is returned even if beginTransaction itself throws.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByPlaylistType.release(_stmt);
        }
    }

    // The LiveData variant filters on rating at or below the bound and, when sortField is
    // "rating", sorts from highest to lowest. It pairs with getRatedAtMostAscLive, which differs
    // only in sort direction.
    @Override
    public LiveData<List<Song>> getRatedAtMostDescLive(final long playlistId, final float rating,
            final String sortField) {
        // With a bound of 3 and sortField "rating", ratings 1, 3 and 2 come out as 3, 2, 1. A NULL
        // rating fails the <= test and never appears.
        final String _sql = "SELECT * FROM Members WHERE playlist_id = ? and rating <= ? ORDER BY CASE WHEN ? = 'rating' THEN rating END DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, rating);
        _argIndex = 3;
        if (sortField == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sortField);
        }
        return __db.getInvalidationTracker().createLiveData(new String[]{"Members"}, false, new Callable<List<Song>>() {
            @Override
            public List<Song> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
                    final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "song_id");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_count");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    final int _cursorIndexOfLastPlayedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_played_at");
                    final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_1");
                    final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_2");
                    final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_3");
                    final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_4");
                    final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_5");
                    final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_6");
                    final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_7");
                    final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_8");
                    final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_9");
                    final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserve_field_10");
                    final List<Song> _result = new ArrayList<Song>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        final long _tmpSongId;
                        _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        final Song _item = new Song(_tmpPlaylistId,_tmpSongId,_tmpType,_tmpDuration);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final long _tmpPlayCount;
                        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpPlayCount);
                        final float _tmpRating;
                        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
                        _item.setRating(_tmpRating);
                        final String _tmpDateAdded;
                        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                            _tmpDateAdded = null;
                        } else {
                            _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
                        }
                        _item.setDateAdded(_tmpDateAdded);
                        final String _tmpLastPlayedAt;
                        if (_cursor.isNull(_cursorIndexOfLastPlayedAt)) {
                            _tmpLastPlayedAt = null;
                        } else {
                            _tmpLastPlayedAt = _cursor.getString(_cursorIndexOfLastPlayedAt);
                        }
                        _item.setLastPlayedAt(_tmpLastPlayedAt);
                        final String _tmpReserveField1;
                        if (_cursor.isNull(_cursorIndexOfReserveField1)) {
                            _tmpReserveField1 = null;
                        } else {
                            _tmpReserveField1 = _cursor.getString(_cursorIndexOfReserveField1);
                        }
                        _item.setReserveField1(_tmpReserveField1);
                        final String _tmpReserveField2;
                        if (_cursor.isNull(_cursorIndexOfReserveField2)) {
                            _tmpReserveField2 = null;
                        } else {
                            _tmpReserveField2 = _cursor.getString(_cursorIndexOfReserveField2);
                        }
                        _item.setReserveField2(_tmpReserveField2);
                        final String _tmpReserveField3;
                        if (_cursor.isNull(_cursorIndexOfReserveField3)) {
                            _tmpReserveField3 = null;
                        } else {
                            _tmpReserveField3 = _cursor.getString(_cursorIndexOfReserveField3);
                        }
                        _item.setReserveField3(_tmpReserveField3);
                        final String _tmpReserveField4;
                        if (_cursor.isNull(_cursorIndexOfReserveField4)) {
                            _tmpReserveField4 = null;
                        } else {
                            _tmpReserveField4 = _cursor.getString(_cursorIndexOfReserveField4);
                        }
                        _item.setReserveField4(_tmpReserveField4);
                        final String _tmpReserveField5;
                        if (_cursor.isNull(_cursorIndexOfReserveField5)) {
                            _tmpReserveField5 = null;
                        } else {
                            _tmpReserveField5 = _cursor.getString(_cursorIndexOfReserveField5);
                        }
                        _item.setReserveField5(_tmpReserveField5);
                        final String _tmpReserveField6;
                        if (_cursor.isNull(_cursorIndexOfReserveField6)) {
                            _tmpReserveField6 = null;
                        } else {
                            _tmpReserveField6 = _cursor.getString(_cursorIndexOfReserveField6);
                        }
                        _item.setReserveField6(_tmpReserveField6);
                        final String _tmpReserveField7;
                        if (_cursor.isNull(_cursorIndexOfReserveField7)) {
                            _tmpReserveField7 = null;
                        } else {
                            _tmpReserveField7 = _cursor.getString(_cursorIndexOfReserveField7);
                        }
                        _item.setReserveField7(_tmpReserveField7);
                        final String _tmpReserveField8;
                        if (_cursor.isNull(_cursorIndexOfReserveField8)) {
                            _tmpReserveField8 = null;
                        } else {
                            _tmpReserveField8 = _cursor.getString(_cursorIndexOfReserveField8);
                        }
                        _item.setReserveField8(_tmpReserveField8);
                        final String _tmpReserveField9;
                        if (_cursor.isNull(_cursorIndexOfReserveField9)) {
                            _tmpReserveField9 = null;
                        } else {
                            _tmpReserveField9 = _cursor.getString(_cursorIndexOfReserveField9);
                        }
                        _item.setReserveField9(_tmpReserveField9);
                        final String _tmpReserveField10;
                        if (_cursor.isNull(_cursorIndexOfReserveField10)) {
                            _tmpReserveField10 = null;
                        } else {
                            _tmpReserveField10 = _cursor.getString(_cursorIndexOfReserveField10);
                        }
                        _item.setReserveField10(_tmpReserveField10);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releasing the statement here instead of in call() keeps its playlist, rating and
            // sortField bindings available for every refresh of this LiveData.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
