package com.evnelio.app.mp3cscp.helperclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.evnelio.app.mp3cscp.artfetcher.ImageEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The artwork cache: one image file per album, artist, genre or folder, named by its id, under
 * the app's files folder. A file named like an art file plus TEMP_SUFFIX is a marker that stands
 * for "no art": it is there when the art was cleared or none was found, so that nothing searches
 * for it again. Writes always go to the art file itself, which wins over its marker.
 */
public abstract class AlbumArtCache {

    public static final String TEMP_SUFFIX = ".tmp";
    /**
     * Ends the names of the "use for all missing" images.
     */
    public static final String PLACEHOLDER_SUFFIX = ".placeholder";
    /**
     * Name of the tag editor's working copies; it must not end with TEMP_SUFFIX.
     */
    public static final String PROGRESS_NAME = "progress.jpg";
    public static final String progressName = PROGRESS_NAME;
    public static final String folderDirName = "folders";
    /**
     * Value of the player artwork setting that shows the album's art (else the artist's).
     */
    public static final String ARTWORK_ALBUM = "album";

    /**
     * System property with the base address (e.g. "http://127.0.0.1:8080") that requests to the
     * artwork web services are sent to instead of their own hosts. Unset, they go out unchanged.
     */
    public static final String SERVICE_BASE_PROPERTY = "eplayer.artwork.baseUrl";
    private static final List<String> SERVICE_HOSTS = Arrays.asList("api.discogs.com", "www.googleapis.com");
    private static OkHttpClient httpClient;

    private static File getDir(Context context, String name) {
        final File dir = new File(new File(context.getFilesDir(), "artwork"), name);
        dir.mkdirs();
        return dir;
    }

    public static File getAlbumDir(Context context) {
        return getDir(context, "albums");
    }

    public static File getArtistDir(Context context) {
        return getDir(context, "artists");
    }

    public static File getGenreDir(Context context) {
        return getDir(context, "genres");
    }

    /**
     * The art file, or its marker when only the marker exists.
     */
    private static File getArtFile(File dir, String name) {
        final File file = new File(dir, name);
        final File marker = new File(dir, name + TEMP_SUFFIX);
        return !file.exists() && marker.exists() ? marker : file;
    }

    public static File getAlbumFile(Context context, String name) {
        return getArtFile(getAlbumDir(context), name);
    }

    public static File getAlbumFile(Context context, long albumId) {
        return getAlbumFile(context, String.valueOf(albumId));
    }

    public static File getArtistFile(Context context, long artistId) {
        return getArtFile(getArtistDir(context), String.valueOf(artistId));
    }

    public static File getGenreFile(Context context, long genreId) {
        return getArtFile(getGenreDir(context), String.valueOf(genreId));
    }

    public static File getFolderFile(Context context, String name) {
        return getArtFile(getDir(context, folderDirName), name);
    }

    public static File getAlbumPlaceholderFile(Context context) {
        return new File(getAlbumDir(context), "album" + PLACEHOLDER_SUFFIX);
    }

    public static File getArtistPlaceholderFile(Context context) {
        return new File(getArtistDir(context), "artist" + PLACEHOLDER_SUFFIX);
    }

    private static File artOrPlaceholder(File file, File placeholder) {
        return file.exists() && !file.getPath().endsWith(TEMP_SUFFIX) ? file : placeholder;
    }

    /**
     * The album's art, else the "use for all missing" image (which may not exist either).
     */
    public static File getAlbumArtFile(Context context, long albumId) {
        return artOrPlaceholder(getAlbumFile(context, albumId), getAlbumPlaceholderFile(context));
    }

    public static File getArtistArtFile(Context context, long artistId) {
        return artOrPlaceholder(getArtistFile(context, artistId), getArtistPlaceholderFile(context));
    }

    public static File getGenreArtFile(Context context, long genreId) {
        return artOrPlaceholder(getGenreFile(context, genreId),
                new File(getGenreDir(context), "genre" + PLACEHOLDER_SUFFIX));
    }

    /**
     * The art file a path stands for: a marker's path without TEMP_SUFFIX.
     */
    private static File toArtFile(File file) {
        final String path = file.getPath();
        return path.endsWith(TEMP_SUFFIX) ? new File(path.substring(0, path.length() - TEMP_SUFFIX.length())) : file;
    }

    public static void copyFile(File source, File destination) {
        final File target = toArtFile(destination);
        // Opening the target for writing would empty a source that is the same file.
        if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) return;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            FileAccess.copy(in, out);
        } catch (IOException e) {
            DebugLog.logException(e);
            target.delete();
        }
    }

    /**
     * Saves a stand-in image as the marker of the art file: the art counts as not found.
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        saveBitmap(file, bitmap, true);
    }

    /**
     * @param marker true writes the marker (see saveBitmap(File,Bitmap)), false the art file.
     */
    public static void saveBitmap(File file, Bitmap bitmap, boolean marker) {
        final File art = toArtFile(file);
        final File target = marker ? new File(art.getPath() + TEMP_SUFFIX) : art;
        try (OutputStream out = new FileOutputStream(target)) {
            // A stand-in drawable that is no bitmap decodes to null; the marker is then empty.
            if (bitmap != null)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Deletes the art file and leaves its marker, so the art is not fetched again.
     */
    public static boolean deleteWithMarker(String path) {
        final File file = toArtFile(new File(path));
        if (file.exists() && !file.delete())
            return false;
        try {
            new File(file.getPath() + TEMP_SUFFIX).createNewFile();
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return true;
    }

    /**
     * Deletes the album, artist and genre art (and markers) whose id MediaStore no longer has.
     */
    public static void removeOrphanedArt(Context context) {
        removeOrphanedArt(context, getAlbumDir(context), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
        removeOrphanedArt(context, getArtistDir(context), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
        removeOrphanedArt(context, getGenreDir(context), MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI);
    }

    private static void removeOrphanedArt(Context context, File dir, Uri uri) {
        final HashSet<String> ids = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{BaseColumns._ID}, null, null, null)) {
            // Without an answer nothing is known to be gone.
            if (cursor == null)
                return;
            while (cursor.moveToNext())
                ids.add(cursor.getString(0));
        } catch (Exception e) {
            DebugLog.logException(e);
            return;
        }
        final File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            final String id = toArtFile(file).getName();
            // Placeholders and working copies have no numeric name and stay.
            if (id.matches("\\d+") && !ids.contains(id))
                file.delete();
        }
    }

    public static void openEditorForPath(Activity activity, String sourcePath, String destinationPath) {
        final Intent intent = new Intent(activity, ImageEditor.class);
        intent.putExtra("sourcePath", toArtFile(new File(sourcePath)).getPath());
        intent.putExtra("destinationPath", toArtFile(new File(destinationPath)).getPath());
        activity.startActivity(intent);
    }

    public static void openEditorForUri(Activity activity, Uri uri, String destinationPath) {
        final Intent intent = new Intent(activity, ImageEditor.class);
        intent.putExtra("sourceURI", uri.toString());
        intent.putExtra("destinationPath", toArtFile(new File(destinationPath)).getPath());
        activity.startActivity(intent);
    }

    /**
     * {width, height} of the image file, from its header only; {-1, -1} when it is no image.
     */
    public static int[] getImageSize(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The one client of the artwork web services and image downloads. When the system property
     * SERVICE_BASE_PROPERTY is set, requests to the services' hosts go to that address instead.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                final String base = System.getProperty(SERVICE_BASE_PROPERTY);
                final HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
                if (baseUrl != null && SERVICE_HOSTS.contains(request.url().host())) {
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build()).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return httpClient;
    }

    /**
     * Downloads the image at url into the art file of savePath; true when it was saved.
     */
    public static boolean downloadImage(Context context, String url, String savePath) {
        final File target = toArtFile(new File(savePath));
        try (Response response = getHttpClient(context).newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful())
                return false;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                FileAccess.copy(in, out);
            } catch (IOException e) {
                target.delete();
                throw e;
            }
            return true;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }
}
