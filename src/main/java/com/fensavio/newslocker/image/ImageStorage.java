package com.fensavio.newslocker.image;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.fensavio.newslocker.util.FileUtils;

import java.io.File;

/**
 * Where images are kept: one folder per name ("image" for the image disk cache, "pic" for the
 * notification pictures), under the app's external cache folder while external storage is
 * mounted, else under its internal cache folder. Every getter gives the same folder for a name.
 */
public class ImageStorage {

    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        // While external storage is mounted, getExternalCacheDir may still return null, which
        // falls back to the internal cache folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, uniqueName);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the folder returned may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The same folder as getDiskCacheDir; the next two getters give it as well.
     */
    public static File getCacheDir(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    public static File getCacheDirectory(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    public static File getDirectory(Context context, String uniqueName) {
        return getDiskCacheDir(context, uniqueName);
    }

    public static long getUsableSpace(File path) {
        // Bytes this app may still write on the volume holding the path.
        return path.getUsableSpace();
    }

    public static boolean isStorageAvailable() {
        // Only external storage counts here, though getDiskCacheDir falls back to internal
        // storage.
        return FileUtils.isExternalStorageMounted();
    }

    /** Connection reuse was broken before Froyo, so keep-alive is turned off there. */
    public static void prepareForDownload() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
