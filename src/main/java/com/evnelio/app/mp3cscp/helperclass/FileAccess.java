package com.evnelio.app.mp3cscp.helperclass;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage permissions, and writing songs through the Storage Access Framework: a folder tree the
 * user grants once (kept as a persisted permission) covers every file below it. Tree URIs are
 * mapped to paths by StoragePathResolver.
 */
public abstract class FileAccess {

    /**
     * The set asked for on first launch.
     */
    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getRequiredPermissions() {
        return getStoragePermissions();
    }

    public static String[] getReadPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasReadAccess(Context context) {
        for (String permission : getReadPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Whether a granted tree covers the path with write access.
     */
    public static boolean hasWriteAccess(Context context, String path) {
        final DocumentFile file = requestDocumentFile(context, path);
        return file != null && file.canWrite();
    }

    /**
     * Lets the user pick the folder tree (e.g. the SD card root) to grant.
     */
    public static void requestStorageAccess(Activity activity, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
    }

    public static void requestSdCardAccess(Activity activity, ActivityResultLauncher<Intent> launcher) {
        requestStorageAccess(activity, launcher);
    }

    /**
     * Keeps the picked tree's grant across restarts. A tree that maps to no storage path is of no
     * use for paths, so the picker opens again.
     */
    public static void handleStorageResult(Activity activity, ActivityResult result, ActivityResultLauncher<Intent> launcher) {
        final Uri treeUri = result.getData() == null ? null : result.getData().getData();
        if (treeUri == null)
            return;
        if (File.separator.equals(StoragePathResolver.getFullPathFromTreeUri(treeUri, activity))) {
            requestStorageAccess(activity, launcher);
            return;
        }
        activity.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static void onSdCardAccessResult(Activity activity, ActivityResult result, ActivityResultLauncher<Intent> launcher) {
        handleStorageResult(activity, result, launcher);
    }

    /**
     * The document for a path below a granted tree, or null when no grant covers it or it does not
     * exist.
     */
    public static DocumentFile requestDocumentFile(Context context, String path) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            final Uri treeUri = permission.getUri();
            if (!DocumentsContract.isTreeUri(treeUri))
                continue;
            final String root = StoragePathResolver.getFullPathFromTreeUri(treeUri, context);
            if (root == null || !(path.equals(root) || path.startsWith(root + File.separator)))
                continue;
            DocumentFile file = DocumentFile.fromTreeUri(context, treeUri);
            for (String name : path.substring(root.length()).split(File.separator)) {
                if (file != null && !name.isEmpty())
                    file = file.findFile(name);
            }
            if (file != null)
                return file;
        }
        return null;
    }

    /**
     * A copy of the file in the cache folder, to be edited and then written back by restoreFile;
     * null when no granted tree covers the file (the edit could not be written back) or it cannot
     * be copied.
     */
    public static File getWritableFile(Context context, File file) {
        if (requestDocumentFile(context, file.getAbsolutePath()) == null)
            return null;
        final File copy = new File(context.getCacheDir(), file.getName());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
            return copy;
        } catch (IOException e) {
            copy.delete();
            return null;
        }
    }

    /**
     * Writes the edited copy over the original through its granted document.
     */
    public static void restoreFile(Context context, File original, File edited) {
        final DocumentFile document = requestDocumentFile(context, original.getAbsolutePath());
        if (document == null)
            return;
        try (InputStream in = new FileInputStream(edited);
             OutputStream out = context.getContentResolver().openOutputStream(document.getUri(), "wt")) {
            copy(in, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the song's file, directly or through a granted tree, and then its MediaStore row.
     * True when the file is gone.
     */
    public static boolean deleteFile(Context context, long id, String path) {
        final File file = new File(path);
        if (file.exists() && !file.delete()) {
            final DocumentFile document = requestDocumentFile(context, path);
            if (document == null || !document.delete())
                return false;
        }
        context.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        return true;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
