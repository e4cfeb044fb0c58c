package app.widget;

import android.content.Context;

/**
 * Plain holder for one song's display data. All fields are public and unchecked.
 */
public class SongInfo {
    public long id;
    public CharSequence title;
    public CharSequence artist;
    public CharSequence album;
    public int trackNumber;
    public int duration;
    public long sizeBytes;
    public long lastPlayed;
    public long dateAdded;
    public float rating;
    public boolean favorite;
    public int iconTint;
    public int iconRes;
    public boolean selected;
    public Context context;
}
