package com.belrenia.adapter;

import android.content.Context;
import android.os.Environment;

import com.belrenia.AnMath.AppAnMath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages that the app folder can live in: the default one, and those the device offers
 * beside it (mountPoints, labels and paths, count entries), with the selected one.
 */
public class AndroidStorageOptions {
    public static String[] mountPoints = new String[0];
    public static String[] labels = new String[0];
    public static String[] paths = new String[0];
    public static int count = 0;
    private static String msstrSelectedStoragePath = "";

    public static String getDefaultStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Lists the storages other than the default one: the root of each app-specific external
     * folder. A selected storage that is gone falls back to the default.
     */
    public static void determineStorageOptions() {
        List<String> listPaths = new ArrayList<String>();
        Context context = AppAnMath.getContext();
        String strDefault = new File(getDefaultStoragePath()).getAbsolutePath();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String strPath = dir.getAbsolutePath();
            int nAndroidIdx = strPath.indexOf("/Android/data/");
            String strRoot = (nAndroidIdx > 0) ? strPath.substring(0, nAndroidIdx) : strPath;
            if (!strRoot.equals(strDefault) && !listPaths.contains(strRoot)) {
                listPaths.add(strRoot);
            }
        }
        count = listPaths.size();
        paths = listPaths.toArray(new String[0]);
        mountPoints = paths.clone();
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = new File(paths[i]).getName();
        }
        if (!new File(getSelectedStoragePath()).isDirectory()) {
            msstrSelectedStoragePath = "";
        }
    }

    public static void setSelectedStoragePath(String strPath) {
        msstrSelectedStoragePath = (strPath == null) ? "" : strPath;
    }

    /**
     * Selects paths[idx]; an index out of range, such as -1, selects the default storage.
     */
    public static void setSelectedStoragePath(int idx) {
        msstrSelectedStoragePath = (idx >= 0 && idx < count) ? paths[idx] : "";
    }

    public static String getSelectedStoragePath() {
        return msstrSelectedStoragePath.length() == 0 ? getDefaultStoragePath() : msstrSelectedStoragePath;
    }

    public static String getSelectedStorageMountPoint() {
        for (int i = 0; i < count; i++) {
            if (paths[i].equals(getSelectedStoragePath())) {
                return mountPoints[i];
            }
        }
        return getDefaultStoragePath();
    }
}
