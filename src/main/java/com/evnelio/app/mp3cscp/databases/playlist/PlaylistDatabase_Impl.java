/*
 * Defines the SQLite schema behind the playlist database: a Playlists table and a Members table,
 * each with its indices, plus Room's master table that holds the identity hash. It builds one DAO
 * of each kind on first request and shares it across threads. The open helper creates the tables
 * on a new file, checks an existing file against the expected schema, and passes create, open and
 * destructive-migration events on to any registered callbacks. The invalidation tracker watches
 * both tables by name, and clearAllTables empties both of them in a single transaction.
 */
package com.evnelio.app.mp3cscp.databases.playlist;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.playlist.members.MemberDao;
import app.playlist.members.MemberDaoImpl;
import app.playlist.PlaylistDao;
import app.playlist.PlaylistDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlaylistDatabase_Impl extends PlaylistDatabase {
  /**
   * Volatile so that a DAO written inside the synchronized block is fully visible to threads that
   * read the field without the lock.
   */
  private volatile PlaylistDao playlistDao;

  private volatile MemberDao memberDao;

  @Override
  public MemberDao getMemberDao() {
    // The first check is lock-free and serves every call after the DAO exists; the second check
    // inside the lock stops two racing threads from each building their own MemberDaoImpl.
    if (memberDao != null) {
      return memberDao;
    } else {
      synchronized(this) {
        if(memberDao == null) {
          memberDao = new MemberDaoImpl(this);
        }
        return memberDao;
      }
    }
  }

  @Override
  public PlaylistDao getPlaylistDao() {
    // Same double-checked pattern as getMemberDao, so each database instance holds at most one
    // PlaylistDaoImpl.
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        if(playlistDao == null) {
          playlistDao = new PlaylistDaoImpl(this);
        }
        return playlistDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check runs before the writable handle is opened or any row is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If either one throws, setTransactionSuccessful is
      // skipped, and endTransaction in the finally block rolls back, so neither table ends up half
      // cleared.
      super.beginTransaction();
      // Order between the two deletes does not matter: the schema below declares no foreign keys,
      // so both foreign-key sets are empty.
      _db.execSQL("DELETE FROM `Playlists`");
      _db.execSQL("DELETE FROM `Members`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no views and no shadow tables, so both maps are empty. The tracker observes
    // only the two table names given, and these must match the CREATE statements exactly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Playlists","Members");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper compares the hash stored in room_master_table
    // with the first hash string passed as this constructor's last arguments.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Unlike Members, `_id` here is a plain primary key without AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Playlists` (`_id` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `num_tracks` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `date_added` TEXT, `date_modified` TEXT, `reserve_field_1` TEXT, `reserve_field_2` TEXT, `reserve_field_3` TEXT, `reserve_field_4` TEXT, `reserve_field_5` TEXT, `reserve_field_6` TEXT, `reserve_field_7` TEXT, `reserve_field_8` TEXT, `reserve_field_9` TEXT, `reserve_field_10` TEXT, PRIMARY KEY(`_id`))");
        // This unique index on `_id` repeats the primary key's uniqueness. It must stay, because
        // onValidateSchema expects index_Playlists__id to exist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Playlists__id` ON `Playlists` (`_id`)");
        // Every NOT NULL here has to match the notNull flag in onValidateSchema, and `play_count`
        // DEFAULT 0 has to match the default value "0" given there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Members` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `type` TEXT, `duration` INTEGER NOT NULL, `position` INTEGER NOT NULL, `play_count` INTEGER NOT NULL DEFAULT 0, `rating` REAL NOT NULL, `date_added` TEXT, `last_played_at` TEXT, `reserve_field_1` TEXT, `reserve_field_2` TEXT, `reserve_field_3` TEXT, `reserve_field_4` TEXT, `reserve_field_5` TEXT, `reserve_field_6` TEXT, `reserve_field_7` TEXT, `reserve_field_8` TEXT, `reserve_field_9` TEXT, `reserve_field_10` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Members__id` ON `Members` (`_id`)");
        // The same song can appear only once per playlist and type. Since `type` is nullable, and
        // SQLite treats NULLs as distinct in a unique index, rows whose type is NULL are not held
        // to this rule.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Members_playlist_id_song_id_type` ON `Members` (`playlist_id`, `song_id`, `type`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string must equal the first hash passed to RoomOpenHelper. INSERT OR REPLACE
        // keeps the master table at a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58cbe1f57d5993c3072a8cd7457ae53e')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Both tables are dropped before the callbacks hear of a destructive migration, so each
        // callback sees the database with the tables already gone.
        _db.execSQL("DROP TABLE IF EXISTS `Playlists`");
        _db.execSQL("DROP TABLE IF EXISTS `Members`");
        final List<RoomDatabase.Callback> _callbacks = PlaylistDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // The callback list may be null when none were registered, hence the check. An indexed
        // loop walks the list in registration order.
        final List<RoomDatabase.Callback> _callbacks = PlaylistDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The order is fixed: the handle is stored first, then internalInitInvalidationTracker(_db) runs, then the callbacks.
        PlaylistDatabase_Impl.this.mDatabase = _db;
        PlaylistDatabase_Impl.this.internalInitInvalidationTracker(_db);
        final List<RoomDatabase.Callback> _callbacks = PlaylistDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are dropped before any migration step runs. The schema has no
        // FTS tables, so this touches only triggers of that kind if any exist.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Expected schema, compared below against what the file actually holds. Every entry must
        // agree with the CREATE statement in createAllTables(), and the map capacity of 17 equals the column
        // count.
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(17);
        // The Column arguments are name, SQL type, notNull, position in the primary key (0 means
        // not part of it), default value and source. For example, `_id` is INTEGER, not null and
        // key position 1, which matches PRIMARY KEY(`_id`).
        _columnsPlaylists.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("num_tracks", new TableInfo.Column("num_tracks", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("date_added", new TableInfo.Column("date_added", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("date_modified", new TableInfo.Column("date_modified", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_1", new TableInfo.Column("reserve_field_1", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_2", new TableInfo.Column("reserve_field_2", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_3", new TableInfo.Column("reserve_field_3", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_4", new TableInfo.Column("reserve_field_4", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_5", new TableInfo.Column("reserve_field_5", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_6", new TableInfo.Column("reserve_field_6", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_7", new TableInfo.Column("reserve_field_7", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_8", new TableInfo.Column("reserve_field_8", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_9", new TableInfo.Column("reserve_field_9", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_10", new TableInfo.Column("reserve_field_10", "TEXT", false, 0, null, 1));
        // Both tables declare no foreign keys, so this set stays empty. A non-empty set would make
        // validation fail against the current CREATE statement.
        final HashSet _foreignKeysPlaylists = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(1);
        _indicesPlaylists.add(new TableInfo.Index("index_Playlists__id", true, Arrays.asList("_id"), Arrays.asList("ASC")));
        final TableInfo _infoPlaylists = new TableInfo("Playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        // TableInfo.read loads the real columns, foreign keys and indices from the open file.
        // equals compares all three against the expected description built above.
        final TableInfo _existingPlaylists = TableInfo.read(_db, "Playlists");
        // On a mismatch, validation stops here and Members is not checked. RoomOpenHelper then
        // refuses to open the file and reports the expected and found texts.
        if (! _infoPlaylists.equals(_existingPlaylists)) {
          return new RoomOpenHelper.ValidationResult(false, "Playlists(com.evnelio.app.mp3cscp.databases.playlist.Playlists).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        // The capacity of 20 equals the Members column count: ten named columns plus ten reserve
        // fields.
        final HashMap<String, TableInfo.Column> _columnsMembers = new HashMap<String, TableInfo.Column>(20);
        _columnsMembers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsMembers.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsMembers.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        // The default is compared as text, so "0" has to match the DEFAULT 0 in createAllTables
        // character for character.
        _columnsMembers.put("play_count", new TableInfo.Column("play_count", "INTEGER", true, 0, "0", 1));
        _columnsMembers.put("rating", new TableInfo.Column("rating", "REAL", true, 0, null, 1));
        _columnsMembers.put("date_added", new TableInfo.Column("date_added", "TEXT", false, 0, null, 1));
        _columnsMembers.put("last_played_at", new TableInfo.Column("last_played_at", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_1", new TableInfo.Column("reserve_field_1", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_2", new TableInfo.Column("reserve_field_2", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_3", new TableInfo.Column("reserve_field_3", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_4", new TableInfo.Column("reserve_field_4", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_5", new TableInfo.Column("reserve_field_5", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_6", new TableInfo.Column("reserve_field_6", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_7", new TableInfo.Column("reserve_field_7", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_8", new TableInfo.Column("reserve_field_8", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_9", new TableInfo.Column("reserve_field_9", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_10", new TableInfo.Column("reserve_field_10", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysMembers = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesMembers = new HashSet<TableInfo.Index>(2);
        _indicesMembers.add(new TableInfo.Index("index_Members__id", true, Arrays.asList("_id"), Arrays.asList("ASC")));
        // The column order and the one sort direction per column must follow the CREATE INDEX
        // statement: playlist_id, then song_id, then type.
        _indicesMembers.add(new TableInfo.Index("index_Members_playlist_id_song_id_type", true, Arrays.asList("playlist_id", "song_id", "type"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoMembers = new TableInfo("Members", _columnsMembers, _foreignKeysMembers, _indicesMembers);
        final TableInfo _existingMembers = TableInfo.read(_db, "Members");
        if (! _infoMembers.equals(_existingMembers)) {
          return new RoomOpenHelper.ValidationResult(false, "Members(com.evnelio.app.mp3cscp.databases.playlist.members.Members).\n"
                  + " Expected:\n" + _infoMembers + "\n"
                  + " Found:\n" + _existingMembers);
        }
        // The file opens only when both tables match. A null message is paired with the success
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "58cbe1f57d5993c3072a8cd7457ae53e", "c15548aa9b3425e0e491d1f58163723c");
    // The helper takes its file name from the configuration, which getInstance sets to
    // "Playlists", and it goes through the factory the configuration supplies, so the same open
    // callback runs whichever SQLite implementation is plugged in.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecsMap) {
    // No automatic migrations are declared, so the list is always empty, and so is the set of
    // required specs below.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    // Each DAO interface is keyed to the converter classes its implementation reports, which lets
    // Room check that the needed converters were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MemberDao.class, MemberDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
