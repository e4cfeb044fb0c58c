package app.widget;

import android.content.Context;

/**
 * Plain holder for the playing song's widget data. All fields are public and unchecked.
 */
public class SongInfo {
    public long albumId;
    public CharSequence title;
    public CharSequence artist;
    public CharSequence album;
    /** Queue index + 1. */
    public int position;
    /** Queue size. */
    public int playlistLengthMode;
    public long songId;
    public int repeatMode;
    public int shuffleMode;
    public boolean playing;
    /** Track length, ms. */
    public long duration;
    /** Playback position, ms. */
    public long seekPosition;
    public boolean inFavorites;
    public float rating;
    public float songStatus;
    public Context context;
}
