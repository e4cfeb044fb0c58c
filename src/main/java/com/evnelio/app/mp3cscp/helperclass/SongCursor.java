package com.evnelio.app.mp3cscp.helperclass;

/**
 * A cursor over a reorderable song list (the play queue), as the queue adapter drives it.
 */
public interface SongCursor {

    void moveItem(int from, int to);

    void removeItem(int which);
}
