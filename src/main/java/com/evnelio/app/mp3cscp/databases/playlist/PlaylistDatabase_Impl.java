package com.evnelio.app.mp3cscp.databases.playlist;

import f1.q_2;
import f1.s_2;

import j1.g_2;
import j1.h_2;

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

/**
 * Concrete database. It builds each DAO lazily, once, and holds the Playlists and Members schema
 * along with the check that an opened file still matches it.
 */
public final class PlaylistDatabase_Impl extends PlaylistDatabase {
  private volatile PlaylistDao playlistDao;

  private volatile MemberDao memberDao;

  @Override
  public MemberDao getMemberDao() {
    // Double-checked locking: once the volatile field is set, the fast path skips the lock. The
    // second check inside the lock stops two threads from each building a DAO.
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
    // Same double-checked pattern as getMemberDao.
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
  protected androidx.room.c_2 g() {
    // There are no shadow tables and no views. The trailing names are the two tables this database
    // tracks.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "Playlists","Members");
  }

  @Override
  protected h_2 h(final f1.f_2 configuration) {
    // The first string after the callback repeats the identity hash written into room_master_table
    // below, so change one only together with the other.
    final s_2 _openCallback = new s_2(configuration, new s_2.b_2(1) {
      @Override
      public void a(final g_2 _db) {
        // Schema for a fresh file; IF NOT EXISTS makes a rerun harmless. Unlike Members._id,
        // Playlists._id is not AUTOINCREMENT.
        _db.s("CREATE TABLE IF NOT EXISTS `Playlists` (`_id` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `num_tracks` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `date_added` TEXT, `date_modified` TEXT, `reserve_field_1` TEXT, `reserve_field_2` TEXT, `reserve_field_3` TEXT, `reserve_field_4` TEXT, `reserve_field_5` TEXT, `reserve_field_6` TEXT, `reserve_field_7` TEXT, `reserve_field_8` TEXT, `reserve_field_9` TEXT, `reserve_field_10` TEXT, PRIMARY KEY(`_id`))");
        _db.s("CREATE UNIQUE INDEX IF NOT EXISTS `index_Playlists__id` ON `Playlists` (`_id`)");
        _db.s("CREATE TABLE IF NOT EXISTS `Members` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `type` TEXT, `duration` INTEGER NOT NULL, `position` INTEGER NOT NULL, `play_count` INTEGER NOT NULL DEFAULT 0, `rating` REAL NOT NULL, `date_added` TEXT, `last_played_at` TEXT, `reserve_field_1` TEXT, `reserve_field_2` TEXT, `reserve_field_3` TEXT, `reserve_field_4` TEXT, `reserve_field_5` TEXT, `reserve_field_6` TEXT, `reserve_field_7` TEXT, `reserve_field_8` TEXT, `reserve_field_9` TEXT, `reserve_field_10` TEXT)");
        _db.s("CREATE UNIQUE INDEX IF NOT EXISTS `index_Members__id` ON `Members` (`_id`)");
        // Unique on (playlist_id, song_id, type), so a song appears in a playlist at most once per
        // type. SQLite treats NULLs as distinct in unique indexes, so rows with a null type are
        // not deduplicated.
        _db.s("CREATE UNIQUE INDEX IF NOT EXISTS `index_Members_playlist_id_song_id_type` ON `Members` (`playlist_id`, `song_id`, `type`)");
        _db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the identity hash. INSERT OR REPLACE keeps it to a single row
        // when this runs again.
        _db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58cbe1f57d5993c3072a8cd7457ae53e')");
      }

      @Override
      public void b(final g_2 _db) {
        // Drops both tables, then notifies the registered callbacks. A null list means none were
        // registered.
        _db.s("DROP TABLE IF EXISTS `Playlists`");
        _db.s("DROP TABLE IF EXISTS `Members`");
        final List<q_2.b_2> _callbacks = PlaylistDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(final g_2 _db) {
        // Forwards to each registered callback; a null list means none.
        final List<q_2.b_2> _callbacks = PlaylistDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final g_2 _db) {
        // The order is fixed: the handle is stored first, then v(_db) runs, then the callbacks.
        PlaylistDatabase_Impl.this.a = _db;
        PlaylistDatabase_Impl.this.v(_db);
        final List<q_2.b_2> _callbacks = PlaylistDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final g_2 _db) {
      }

      @Override
      public void f(final g_2 _db) {
        h1.b_2.a(_db);
      }

      @Override
      public s_2.c_2 g(final g_2 _db) {
        // Expected schema, compared below against what the file actually holds. Every entry must
        // agree with the CREATE statement in a(), and the map capacity of 17 equals the column
        // count.
        final HashMap<String, h1.e_2.a_2> _columnsPlaylists = new HashMap<String, h1.e_2.a_2>(17);
        _columnsPlaylists.put("_id", new h1.e_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("title", new h1.e_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("type", new h1.e_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("num_tracks", new h1.e_2.a_2("num_tracks", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("duration", new h1.e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("date_added", new h1.e_2.a_2("date_added", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("date_modified", new h1.e_2.a_2("date_modified", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_1", new h1.e_2.a_2("reserve_field_1", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_2", new h1.e_2.a_2("reserve_field_2", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_3", new h1.e_2.a_2("reserve_field_3", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_4", new h1.e_2.a_2("reserve_field_4", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_5", new h1.e_2.a_2("reserve_field_5", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_6", new h1.e_2.a_2("reserve_field_6", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_7", new h1.e_2.a_2("reserve_field_7", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_8", new h1.e_2.a_2("reserve_field_8", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_9", new h1.e_2.a_2("reserve_field_9", "TEXT", false, 0, null, 1));
        _columnsPlaylists.put("reserve_field_10", new h1.e_2.a_2("reserve_field_10", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysPlaylists = new HashSet(0);
        final HashSet<h1.e_2.e_3> _indicesPlaylists = new HashSet<h1.e_2.e_3>(1);
        _indicesPlaylists.add(new h1.e_2.e_3("index_Playlists__id", true, Arrays.asList("_id"), Arrays.asList("ASC")));
        final h1.e_2 _infoPlaylists = new h1.e_2("Playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final h1.e_2 _existingPlaylists = h1.e_2.a(_db, "Playlists");
        // The first mismatch returns false with both the expected and the found description, and
        // Members is not checked in that case.
        if (! _infoPlaylists.equals(_existingPlaylists)) {
          return new s_2.c_2(false, "Playlists(com.evnelio.app.mp3cscp.databases.playlist.Playlists).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        final HashMap<String, h1.e_2.a_2> _columnsMembers = new HashMap<String, h1.e_2.a_2>(20);
        _columnsMembers.put("_id", new h1.e_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsMembers.put("playlist_id", new h1.e_2.a_2("playlist_id", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("song_id", new h1.e_2.a_2("song_id", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("type", new h1.e_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsMembers.put("duration", new h1.e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsMembers.put("position", new h1.e_2.a_2("position", "INTEGER", true, 0, null, 1));
        // Only play_count carries a default, matching its DEFAULT 0 in the CREATE statement.
        _columnsMembers.put("play_count", new h1.e_2.a_2("play_count", "INTEGER", true, 0, "0", 1));
        _columnsMembers.put("rating", new h1.e_2.a_2("rating", "REAL", true, 0, null, 1));
        _columnsMembers.put("date_added", new h1.e_2.a_2("date_added", "TEXT", false, 0, null, 1));
        _columnsMembers.put("last_played_at", new h1.e_2.a_2("last_played_at", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_1", new h1.e_2.a_2("reserve_field_1", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_2", new h1.e_2.a_2("reserve_field_2", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_3", new h1.e_2.a_2("reserve_field_3", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_4", new h1.e_2.a_2("reserve_field_4", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_5", new h1.e_2.a_2("reserve_field_5", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_6", new h1.e_2.a_2("reserve_field_6", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_7", new h1.e_2.a_2("reserve_field_7", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_8", new h1.e_2.a_2("reserve_field_8", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_9", new h1.e_2.a_2("reserve_field_9", "TEXT", false, 0, null, 1));
        _columnsMembers.put("reserve_field_10", new h1.e_2.a_2("reserve_field_10", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysMembers = new HashSet(0);
        final HashSet<h1.e_2.e_3> _indicesMembers = new HashSet<h1.e_2.e_3>(2);
        _indicesMembers.add(new h1.e_2.e_3("index_Members__id", true, Arrays.asList("_id"), Arrays.asList("ASC")));
        _indicesMembers.add(new h1.e_2.e_3("index_Members_playlist_id_song_id_type", true, Arrays.asList("playlist_id", "song_id", "type"), Arrays.asList("ASC", "ASC", "ASC")));
        final h1.e_2 _infoMembers = new h1.e_2("Members", _columnsMembers, _foreignKeysMembers, _indicesMembers);
        final h1.e_2 _existingMembers = h1.e_2.a(_db, "Members");
        if (! _infoMembers.equals(_existingMembers)) {
          return new s_2.c_2(false, "Members(com.evnelio.app.mp3cscp.databases.playlist.members.Members).\n"
                  + " Expected:\n" + _infoMembers + "\n"
                  + " Found:\n" + _existingMembers);
        }
        // Both tables matched the expected schema.
        return new s_2.c_2(true, null);
      }
    }, "58cbe1f57d5993c3072a8cd7457ae53e", "c15548aa9b3425e0e491d1f58163723c");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List j(final Map autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  @Override
  public Set o() {
    return new HashSet();
  }

  @Override
  protected Map p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDaoImpl.emptyPlaylists());
    _typeConvertersMap.put(MemberDao.class, MemberDaoImpl.emptyMembers());
    return _typeConvertersMap;
  }
}
