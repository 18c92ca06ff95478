/*
 * Builds every app path from the selected storage path plus the AnMath folder, so each getter
 * follows a storage change on its next call and no path is cached. It also wraps the asset manager
 * it is given. The predefined-library scan walks the asset tree from predef_lib and records each
 * .mfps asset path in lll111l1l1l111's predefined set. reloadAllUsrLibs empties the user set
 * before recording the script folder's files again.
 */
package com.belrenia.OSAdapter;

import android.content.Context;
import android.content.res.AssetManager;

import com.belrenia.AnMath.ActivityMainPanel;
import com.belrenia.Oomfp.lll111l1l1l111;
import com.belrenia.adapter.AndroidStorageOptions;
import com.belrenia.adapter.MFPAdapter;

import java.io.IOException;

/**
 * The Android file manager of the engine: the app folder AnMath under the selected storage, and
 * every path below it. Loading libraries is the MFP engine's stand-in: it records the script files.
 */
public class MFP4AndroidFileMan extends LangFileManager {
    public static final String STRING_APP_FOLDER = "AnMath";
    public static final String STRING_PREDEF_LIB_ASSET = "predef_lib";

    protected AssetManager mAssetManager;

    public MFP4AndroidFileMan(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    /**
     * Recomputed on each call; AndroidStorageOptions falls back to the default storage when the
     * selected folder is not a directory, so two calls can differ.
     */
    public String getAppBaseFullPath() {
        return AndroidStorageOptions.getSelectedStoragePath() + STRING_PATH_DIVISOR + STRING_APP_FOLDER;
    }

    public String getScriptFolderFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "scripts";
    }

    public String getExampleScriptFolderFullPath() {
        return getScriptFolderFullPath() + STRING_PATH_DIVISOR + "examples";
    }

    public String getScriptManualFolderFullPath() {
        return getScriptFolderFullPath() + STRING_PATH_DIVISOR + "manual";
    }

    public String getExampleChartFolderFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "charts" + STRING_PATH_DIVISOR + "examples";
    }

    public String getExamplePdfManualFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + ActivityMainPanel.getPDFManualPath();
    }

    public String getAssetZipFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "assets.7z";
    }

    public String getAssetMFPAppZipFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "AnMFP.zip";
    }

    public String getJMathCmdFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "JMathCmd.jar";
    }

    public String getJMFPLangFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "JMFPLang.jar";
    }

    public String getMfplangCmdFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "mfplang.cmd";
    }

    public String getMfplangShFileFullPath() {
        return getAppBaseFullPath() + STRING_PATH_DIVISOR + "mfplang.sh";
    }

    /**
     * Starts the copy at recursion level 0; false if listing the asset fails or any copied file
     * cannot be written.
     */
    public static boolean copyAssetCharts2SD(MFP4AndroidFileMan fileMan, String strAssetPath, String strTargetPath) {
        return MFPAdapter.copyAsset2SD(fileMan, strAssetPath, strTargetPath, 0);
    }

    /**
     * Unloads every user library and loads the script folder again. nLevel and strExtraFolder
     * steer the engine's own search, which this stand-in does not have.
     */
    public static void reloadAllUsrLibs(Context context, int nLevel, String strExtraFolder) {
        // Builds its own file manager from the context's assets, so it needs no existing instance.
        MFP4AndroidFileMan fileMan = new MFP4AndroidFileMan(context.getAssets());
        // Clearing first drops entries for scripts deleted or moved since the last load, because
        // loading only adds.
        lll111l1l1l111.mssetUsrLibFiles.clear();
        // nLevel and strExtraFolder are not passed on, so only the script folder tree is scanned.
        MFPAdapter.loadFileOrFolder(fileMan.getScriptFolderFullPath(), false, fileMan);
    }

    /**
     * Records the script files of the predefined libraries in the assets.
     */
    public void loadPredefLibs() {
        loadPredefLibAssets(STRING_PREDEF_LIB_ASSET);
    }

    private void loadPredefLibAssets(String strAssetPath) {
        String[] children;
        try {
            // A listing failure ends this branch quietly and keeps what was already recorded.
            children = mAssetManager.list(strAssetPath);
        } catch (IOException e) {
            return;
        }
        if (children == null) {
            return;
        }
        // A name ending in .mfps is recorded with its full asset path; any other name is listed
        // again as a folder, and a plain file lists as empty, which ends the recursion there.
        for (String child : children) {
            String strChild = strAssetPath + "/" + child;
            if (child.endsWith(MFPAdapter.STRING_SCRIPT_EXTENSION)) {
                lll111l1l1l111.mssetPredefLibFiles.add(strChild);
            } else {
                loadPredefLibAssets(strChild);
            }
        }
    }
}
