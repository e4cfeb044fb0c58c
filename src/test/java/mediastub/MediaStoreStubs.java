package mediastub;

import android.content.Context;
import android.content.ContentUris;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Puts the media-provider stand-in under Robolectric, for tests and the launcher RunApp. */
public final class MediaStoreStubs {

    private MediaStoreStubs() {
    }

    /**
     * Indexes the audio files under folder into a new {@link MediaStoreProvider}, registers it for
     * authority "media" and gives Robolectric's MediaPlayer each file's duration.
     */
    public static MediaStoreProvider register(File folder) {
        MediaStoreProvider provider = new MediaStoreProvider(folder);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        addMediaInfo(provider);
        return provider;
    }

    /**
     * Tells ShadowMediaPlayer the duration of every indexed file (no preparation delay), for its
     * path and for its content URI, so setDataSource with either one succeeds.
     */
    public static void addMediaInfo(MediaStoreProvider provider) {
        Context context = RuntimeEnvironment.getApplication();
        try (Cursor cursor = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "duration"}, null, null, null)) {
            while (cursor.moveToNext()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(2), 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(1)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))), info);
            }
        }
    }
}
