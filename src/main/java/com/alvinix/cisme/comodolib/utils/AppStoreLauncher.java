package com.alvinix.cisme.comodolib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Package version, store pages and file lists.
 */
public final class AppStoreLauncher {
    private AppStoreLauncher() {
    }

    /**
     * The installed version name of the context's package, or "" if the package is not found.
     */
    public static String getVersionName(Context context, PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppStoreLauncher", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app is
     * installed. The referrer, already URL-encoded, may be null.
     */
    public static void openStorePage(Context context, String packageName, String referrer) {
        String query = "details?id=" + packageName + (referrer == null ? "" : "&referrer=" + referrer);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }

    /**
     * The paths of the files in the directory whose names end with the extension; empty if the
     * directory does not exist.
     */
    public static List<String> listFiles(String directory, String extension) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
