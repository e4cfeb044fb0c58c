package com.evnelio.app.mp3cscp.databases.playlist;

import f1.q_2;

import app.playlist.members.MemberDao;
import app.playlist.PlaylistDao;

/**
 * Abstract database that exposes the playlist and member DAOs; the concrete subclass supplies the
 * instances.
 */
public abstract class PlaylistDatabase extends q_2 {
    public abstract PlaylistDao getPlaylistDao();
    public abstract MemberDao getMemberDao();
}
