package mediastub;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.audiofx.BassBoost;
import android.provider.MediaStore;

import com.canhub.cropper.BitmapUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-ins for what a device gives the program and Robolectric lacks: the bass-boost effect, the
 * media scanner and the GL texture size limit. src/test/resources/robolectric.properties installs
 * the two shadows for the tests and RunApp; both call {@link #setTextureLimit()}.
 */
public final class HostStubs {

    private HostStubs() {
    }

    /** The host has no GL; gives the image cropper the texture size limit a device reports. */
    public static void setTextureLimit() throws ReflectiveOperationException {
        Field maxTexture = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTexture.setAccessible(true);
        maxTexture.setInt(null, 4096);
    }

    /** The device's bass-boost effect. Robolectric's unset parameters are 4 bytes; BassBoost reads its strength as a short. */
    @Implements(BassBoost.class)
    public static class ShadowBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            boolean strength = parameter.order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH;
            return Optional.of(ByteBuffer.allocate(strength ? 2 : 4).order(ByteOrder.nativeOrder()));
        }
    }

    /** The system's media scanner: re-indexes each path in the registered media provider and reports it. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            MediaStoreProvider provider = (MediaStoreProvider) ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            for (String path : paths) {
                long id = provider.index(new File(path));
                if (callback != null) {
                    callback.onScanCompleted(path, id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                }
            }
            MediaStoreStubs.addMediaInfo(provider);
        }
    }
}
