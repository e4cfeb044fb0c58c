package artwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evnelio.app.mp3cscp.services.ArtworkHandlerService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Artwork: the manage-artwork dialog, the image editor, the online image search and the bulk
 * album and artist download, against the local stand-in of the web services.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Binds ArtworkHandlerService for its download intent, as the system would; returns it. */
    public static ArtworkHandlerService bindArtworkService() {
        Application app = RuntimeEnvironment.getApplication();
        ArtworkHandlerService service = Robolectric.buildService(ArtworkHandlerService.class).create().get();
        ComponentName name = new ComponentName(app, ArtworkHandlerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ArtworkHandlerService.albumArtistDownloadAction).setComponent(name), name,
                service.onBind(null));
        return service;
    }
}
