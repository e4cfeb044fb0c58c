package com.evnelio.app.mp3cscp.helperclass;

/**
 * A song list cursor whose rows can be reordered and removed in place.
 */
public interface SongCursor {
    void moveItem(int from, int to);

    void removeItem(int which);
}
