package com.belrenia.adapter;

import android.content.Context;

import com.belrenia.AnMath.AppAnMath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages that the app folder can live in: the default one, and those the device offers
 * (mountPoints, labels and paths, count entries), with the selected one. A storage's
 * path is the app's own folder on it, which the app may write without a permission.
 */
public class AndroidStorageOptions {
    public static String[] mountPoints = new String[0];
    public static String[] labels = new String[0];
    public static String[] paths = new String[0];
    public static int count = 0;
    private static String msstrSelectedStoragePath = "";

    /**
     * The app's own folder on the primary storage, or its internal folder when that storage is not
     * mounted.
     */
    public static String getDefaultStoragePath() {
        Context context = AppAnMath.getContext();
        File dir = context.getExternalFilesDir(null);
        return (dir == null) ? context.getFilesDir().getPath() : dir.getPath();
    }

    /**
     * Lists the storages that the device offers, the primary one first: the app's folder on each of
     * them, and the mount point that this folder lies under.
     */
    public static void determineStorageOptions() {
        List<String> listPaths = new ArrayList<String>();
        for (File dir : AppAnMath.getContext().getExternalFilesDirs(null)) {
            if (dir != null && !listPaths.contains(dir.getPath())) {
                listPaths.add(dir.getPath());
            }
        }
        count = listPaths.size();
        paths = listPaths.toArray(new String[0]);
        mountPoints = new String[count];
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            mountPoints[i] = getMountPoint(paths[i]);
            labels[i] = new File(mountPoints[i]).getName();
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

    /**
     * The selected storage's path; the default one when none is selected or the selected one is
     * gone (a card taken out).
     */
    public static String getSelectedStoragePath() {
        return new File(msstrSelectedStoragePath).isDirectory() ? msstrSelectedStoragePath : getDefaultStoragePath();
    }

    public static String getSelectedStorageMountPoint() {
        for (int i = 0; i < count; i++) {
            if (paths[i].equals(getSelectedStoragePath())) {
                return mountPoints[i];
            }
        }
        return getMountPoint(getDefaultStoragePath());
    }

    /**
     * The storage that an app folder such as /storage/1234-ABCD/Android/data/... lies on.
     */
    private static String getMountPoint(String strPath) {
        int nAndroidIdx = strPath.indexOf("/Android/data/");
        return (nAndroidIdx > 0) ? strPath.substring(0, nAndroidIdx) : strPath;
    }
}
