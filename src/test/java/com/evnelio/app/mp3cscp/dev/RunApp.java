package com.evnelio.app.mp3cscp.dev;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import artstub.ArtworkServer;
import com.evnelio.app.mp3cscp.R;
import com.evnelio.app.mp3cscp.helperclass.AlbumArtCache;
import mediastub.HostStubs;
import mediastub.MediaStoreStubs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, as the host does for a user: registers the media-provider
 * stand-in over the folder given by -Dmusic, points the artwork web services at their stand-in
 * over the images of the folder given by -Dartwork (else an empty one), starts the manifest's launcher
 * activity, answers its storage request, follows the started activities, taps the drawer entry
 * named by -Dscreen (if any), prints the visible view tree and saves target/run/screen.png. Not a
 * test: run with `mvn -q test-compile exec:exec@run-app -Dmusic=DIR [-Dartwork=DIR] [-Dscreen=NAME]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(RunApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String music = System.getProperty("music", "");
        if (!music.isEmpty()) {
            MediaStoreStubs.register(new File(music));
        }
        HostStubs.setTextureLimit(); // with the shadows in robolectric.properties: the device's parts Robolectric lacks
        // the artwork web services' stand-in, over -Dartwork or else an empty folder: no real host is called
        String artwork = System.getProperty("artwork", "");
        File images = artwork.isEmpty() ? java.nio.file.Files.createTempDirectory("artwork").toFile() : new File(artwork);
        System.setProperty(AlbumArtCache.SERVICE_BASE_PROPERTY, new ArtworkServer(images).baseUrl());
        bindServices(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        for (int hops = 0; hops < 5; hops++) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadow.getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadow.getNextStartedActivity(); // system screens, e.g. the permission request
            }
            if (next == null) {
                break;
            }
            activity = start(next);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        settle(activity, bitmap);
        String screen = System.getProperty("screen", "");
        ListView nav = activity.findViewById(R.id.nav_list);
        for (int i = 0; nav != null && !screen.isEmpty() && i < nav.getCount(); i++) {
            if (hasText(nav.getAdapter().getView(i, null, nav), screen)) {
                // the user opens the drawer and taps the entry
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                settle(activity, bitmap);
                nav.performItemClick(null, i, nav.getItemIdAtPosition(i));
                settle(activity, bitmap);
            }
        }
        System.out.println("Activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        frame(activity, bitmap);
        File out = new File("target/run/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** Creates each service of the manifest, as the system does on bindService, and hands out its binder. */
    public static void bindServices(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            Class<? extends Service> cls = Class.forName(serviceInfo.name).asSubclass(Service.class);
            ComponentName name = new ComponentName(app, cls);
            Service service = Robolectric.buildService(cls).create().get();
            IBinder binder = service.onBind(new Intent().setComponent(name));
            if (binder == null) {
                continue;
            }
            // Robolectric matches a bind by action and component: the plain intent, and one per
            // action string the service class declares.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(name), name, binder);
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent((String) field.get(null)).setComponent(name), name, binder);
                }
            }
        }
    }

    /** Lets worker threads and the main looper run for two seconds, drawing a frame as the screen would. */
    private static void settle(Activity activity, Bitmap bitmap) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            frame(activity, bitmap); // animations such as the drawer's slide step on each frame
        }
    }

    /** Lays the window out at 1080x1920 and draws it into the bitmap. */
    private static void frame(Activity activity, Bitmap bitmap) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
