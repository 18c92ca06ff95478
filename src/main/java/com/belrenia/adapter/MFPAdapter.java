package com.belrenia.adapter;

import com.belrenia.Jfcalc.IOLib;
import com.belrenia.Jfcalc.l1lll1ll1;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.Oomfp.lll111l1l1l111;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;

/**
 * Joins the MFP engine to Android: the calculator's settings, the copies of the assets, and the
 * loading of script files. Loading is the engine's stand-in: it records the script files only.
 */
public class MFPAdapter {
    public static final String STRING_SCRIPT_EXTENSION = ".mfps";

    public static int msnBitsofPrecision = 64;
    public static int msnBigSmallThresh = 8;
    public static l1lll1ll1 mmfpNumBigThresh = l1lll1ll1.pow(l1lll1ll1.TEN, new l1lll1ll1(msnBigSmallThresh));
    public static l1lll1ll1 mmfpNumSmallThresh = l1lll1ll1.pow(l1lll1ll1.ONE_TENTH, new l1lll1ll1(msnBigSmallThresh));
    public static double msdPlotChartVariableFrom = -5.0;
    public static double msdPlotChartVariableTo = 5.0;

    /**
     * Copies one asset file to the target path, making its folder. False if the asset is missing
     * or cannot be written.
     */
    public static boolean copyAssetFile2SD(MFP4AndroidFileMan fileMan, String strAssetPath, String strTargetPath) {
        File fileTarget = new File(strTargetPath);
        fileTarget.getParentFile().mkdirs();
        try (InputStream in = fileMan.getAssetManager().open(strAssetPath)) {
            Files.copy(in, fileTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies an asset file or folder tree into the target; nLevel is the depth of the recursion,
     * 0 at the top.
     */
    public static boolean copyAsset2SD(MFP4AndroidFileMan fileMan, String strAssetPath, String strTargetPath, int nLevel) {
        String[] children;
        try {
            children = fileMan.getAssetManager().list(strAssetPath);
        } catch (IOException e) {
            return false;
        }
        if (children == null || children.length == 0) {
            return copyAssetFile2SD(fileMan, strAssetPath, strTargetPath);
        }
        new File(strTargetPath).mkdirs();
        boolean bSucceed = true;
        for (String child : children) {
            bSucceed = copyAsset2SD(fileMan, strAssetPath + "/" + child,
                    strTargetPath + MFP4AndroidFileMan.STRING_PATH_DIVISOR + child, nLevel + 1) && bSucceed;
        }
        return bSucceed;
    }

    /**
     * Loads the script files of a file or a folder tree as user libraries.
     */
    public static void loadFileOrFolder(String strPath, boolean bShowProgress, MFP4AndroidFileMan fileMan) {
        LinkedList<File> listFiles = new LinkedList<File>();
        File file = new File(strPath);
        if (file.isDirectory()) {
            IOLib.listAllNonDirMultiLevelChildFiles(file, listFiles);
        } else if (file.isFile()) {
            listFiles.add(file);
        }
        for (File f : listFiles) {
            if (f.getName().endsWith(STRING_SCRIPT_EXTENSION)) {
                lll111l1l1l111.mssetUsrLibFiles.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * Unloads the user libraries that stand in the file or folder.
     */
    public static void unloadFileOrFolder(String strPath, MFP4AndroidFileMan fileMan) {
        String strAbsPath = new File(strPath).getAbsolutePath();
        lll111l1l1l111.mssetUsrLibFiles.removeIf(f -> f.equals(strAbsPath) || f.startsWith(strAbsPath + "/"));
    }
}
