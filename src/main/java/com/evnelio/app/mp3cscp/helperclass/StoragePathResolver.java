package com.evnelio.app.mp3cscp.helperclass;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Utility class for resolving real file-system paths
 * from SAF tree URIs across Android versions.
 */
public abstract class StoragePathResolver {

    /**
     * Resolves the full absolute file path from a SAF tree URI.
     *
     * This method combines:
     * volume root path (internal / SD card / OTG)
     * and
     * relative tree path from the URI
     *
     * @param uri          SAF tree URI
     * @param context      context
     * @return full absolute path
     */
    public static String getFullPathFromTreeUri(Uri uri, Context context) {

        // A null URI gives null, while an unresolved volume below gives "/".
        if (uri == null) {

            return null;
        }

        // The volume id is the text before ':' in the tree document id.
        String volumePath = getVolumePath(getTreeVolumeId(uri), context);

        if (volumePath == null) {

            return File.separator;
        }

        if (volumePath.endsWith(File.separator)) {

            // The trailing separator is dropped so the join below does not double it.
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String relativeRootPath = getTreeRelativePath(uri);

        // Handle tree root
        if (relativeRootPath.endsWith(File.separator)) {

            // "primary:" splits to one part, so the relative path is "/" and becomes empty here,
            // leaving just the volume root.
            relativeRootPath = relativeRootPath.substring(0, relativeRootPath.length() - 1);
        }

        if (relativeRootPath.length() > 0) {

            // In some cases, there may be missing of "/" between volume path and tree path, so add it if not present
            if (relativeRootPath.startsWith(File.separator)) {

                volumePath += relativeRootPath;
            } else {

                // For example, "/storage/emulated/0" with "Music/Albums" gives
                // "/storage/emulated/0/Music/Albums".
                volumePath += File.separator + relativeRootPath;
            }

        }

        return volumePath;
    }

    /**
     * Extracts relative path from SAF tree URI.
     *
     * Example:
     * primary:Music/Albums
     *
     * Returns:
     * Music/Albums
     */
    private static String getTreeRelativePath(Uri uri) {

        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);

        String[] split = treeDocumentId.split(":");

        // Only the second part is used; text after a further ':' is dropped.
        if (split.length >= 2) {

            String path = split[1];

            if (path != null) {

                return path;
            }
        }

        return File.separator;
    }

    /**
     * Extracts storage volume ID from SAF tree URI.
     *
     * Example:
     * primary:Music/Albums
     *
     * Returns:
     * primary
     */
    private static String getTreeVolumeId(Uri uri) {

        String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);

        String[] split = treeDocumentId.split(":");

        // An id of just ":" splits to an empty array, which gives null here.
        if (split.length > 0) {

            return split[0];
        }

        return null;
    }

    /**
     * Resolves storage volume root path based on
     * Android version.
     */
    private static String getVolumePath(String volumeId, Context context) {

        // StorageVolume.getDirectory is public from Android 11 (API 30); older versions go through
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            return getVolumePathApi30(volumeId, context);
        }

        return getVolumePathLegacy(volumeId, context);
    }

    /**
     * Legacy storage volume resolver (below Android 11).
     */
    private static String getVolumePathLegacy(String volumeId, Context context) {

        try {

            StorageManager storageManager = (StorageManager)
                    context.getSystemService(Context.STORAGE_SERVICE);

            // getVolumeList and StorageVolume.getPath are reached by reflection, since they are
            // not public SDK methods.
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList =
                    storageManager.getClass().getMethod("getVolumeList");

            Method getUuid =
                    storageVolumeClass.getMethod("getUuid");

            Method getPath =
                    storageVolumeClass.getMethod("getPath");

            Method isPrimary =
                    storageVolumeClass.getMethod("isPrimary");

            Object result =
                    getVolumeList.invoke(storageManager);

            final int length =
                    Array.getLength(result);

            for (int i = 0; i < length; i++) {

                Object storageVolume =
                        Array.get(result, i);

                String uuid =
                        (String) getUuid.invoke(storageVolume);

                Boolean primary =
                        (Boolean) isPrimary.invoke(storageVolume);

                // "primary" matches the primary volume; any other id must equal a volume UUID.
                if (Boolean.TRUE.equals(primary) && "primary".equals(volumeId)) {

                    return (String) getPath.invoke(storageVolume);
                }

                if (uuid != null && uuid.equals(volumeId)) {

                    return (String) getPath.invoke(storageVolume);
                }
            }

        } catch (Exception ignored) {
        }

        // Any reflection failure, or no match, ends here with null.
        return null;
    }

    /**
     * Storage resolver for Android 11+.
     */
    private static String getVolumePathApi30(String volumeId, Context context) {

        try {

            StorageManager storageManager = (StorageManager)
                    context.getSystemService(Context.STORAGE_SERVICE);

            for (StorageVolume volume : storageManager.getStorageVolumes()) {

                if (volume.isPrimary() && "primary".equals(volumeId)) {

                    // getDirectory is null for an unmounted volume. The resulting exception is
                    // caught and yields null.
                    return volume.getDirectory().getPath();
                }

                String uuid = volume.getUuid();

                if (uuid != null && uuid.equals(volumeId)) {

                    return volume.getDirectory().getPath();
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }
}
