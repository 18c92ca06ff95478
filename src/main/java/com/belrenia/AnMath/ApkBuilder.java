/*
 * Builds an app archive in two stages. createAndSignApk empties and recreates a tmp folder under
 * the apk folder and writes the config XML, the manual, the loaded user scripts and the icon into
 * it. It then hands the relative path of every file there to zipFillsInFolderApache. IOExceptions
 * come back as ErrorInfo: the source names the failing stage, and a negative code marks failure.
 */
package com.belrenia.AnMath;

import com.belrenia.Jfcalc.IOLib;
import com.belrenia.MultimediaAdapter.ImageMgrAndroid;
import com.belrenia.OSAdapter.LangFileManager;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.Oomfp.lll111l1l1l111;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the maker's app builder: the MFP compiler, the app template and its signing key
 * are not here, so createAndSignApk packs the app's config XML, manual page, the loaded user
 * scripts and the icon into the named file, and signs nothing.
 */
public class ApkBuilder {
    /**
     * Outcome of a build: mstrErrorSrc is "apk_tmp_folder", "apk_file" or "" on success,
     * mnErrorCode is -1 or 0, and moExtraInfo holds the caught IOException or null.
     */
    public static class ErrorInfo {
        public String mstrErrorSrc;
        public int mnErrorCode;
        public Object moExtraInfo;

        public ErrorInfo(String strErrorSrc, int nErrorCode, Object oExtraInfo) {
            mstrErrorSrc = strErrorSrc;
            mnErrorCode = nErrorCode;
            moExtraInfo = oExtraInfo;
        }
    }

    /**
     * The apk folder is the "apks" child of the app base path, joined with STRING_PATH_DIVISOR.
     */
    public static String getApkFolderFullPath(MFP4AndroidFileMan fileMan) {
        return fileMan.getAppBaseFullPath() + LangFileManager.STRING_PATH_DIVISOR + "apks";
    }

    /**
     * Builds strApkFileName in the apk folder. The function's name and parameters, the debug flag
     * and the signing key are the compiler's and signer's, which this stand-in does not have.
     */
    public static ErrorInfo createAndSignApk(MFP4AndroidFileMan fileMan, ImageMgrAndroid imageMgr,
                                             String strFuncName, int nNumOfParams, boolean bIncludeOptParam,
                                             String strAppConfigXML, boolean bDebug, String strManual, String strIconFile,
                                             String strAppName, String strPkgName, String strVerStr, int nVerCode,
                                             String strApkFileName, String strSignKeyFile, String strSignKeyPass, String strSignKeyAlias) {
        String strApkFolder = getApkFolderFullPath(fileMan);
        File fileTmp = new File(strApkFolder + LangFileManager.STRING_PATH_DIVISOR + "tmp");
        File fileApk = new File(strApkFolder + LangFileManager.STRING_PATH_DIVISOR + strApkFileName);
        try {
            // Clearing the old tmp tree keeps files from an earlier build out of this archive.
            // Reverse path order puts children before their parents, for example tmp/a/b.txt
            // before tmp/a before tmp, so every directory is already empty when it is deleted.
            if (fileTmp.exists()) {
                try (Stream<Path> stream = Files.walk(fileTmp.toPath())) {
                    for (Path path : (Iterable<Path>) stream.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(path);
                    }
                }
            }
            // Any IOException while clearing or recreating the folder ends the build before the
            // apk file is touched.
            Files.createDirectories(fileTmp.toPath());
        } catch (IOException e) {
            return new ErrorInfo("apk_tmp_folder", -1, e);
        }
        try {
            Path pathScripts = new File(fileMan.getScriptFolderFullPath()).toPath();
            writeFile(fileTmp, "assets/app_config.xml", strAppConfigXML.getBytes(StandardCharsets.UTF_8));
            writeFile(fileTmp, "assets/manual.html", strManual.getBytes(StandardCharsets.UTF_8));
            // Each loaded user script keeps its path relative to the script folder, placed under
            // assets/scripts/.
            for (String strScript : lll111l1l1l111.mssetUsrLibFiles) {
                Path pathScript = new File(strScript).toPath();
                writeFile(fileTmp, "assets/scripts/" + pathScripts.relativize(pathScript), Files.readAllBytes(pathScript));
            }
            // An empty strIconFile means the image manager's default icon, and try-with-resources
            // closes the stream. Files.copy refuses an existing target, but the freshly recreated
            // tmp folder holds no icon.png.
            try (InputStream inIcon = (strIconFile.length() == 0) ? imageMgr.openDefaultAppIcon() : new FileInputStream(strIconFile)) {
                File fileIcon = new File(fileTmp, "res/drawable/icon.png");
                Files.createDirectories(fileIcon.getParentFile().toPath());
                Files.copy(inIcon, fileIcon.toPath());
            }
            LinkedList<File> listFiles = new LinkedList<File>();
            // Entry names are paths relative to tmp, so tmp/assets/manual.html becomes
            // assets/manual.html.
            IOLib.listAllNonDirMultiLevelChildFiles(fileTmp, listFiles);
            List<String> listEntries = new LinkedList<String>();
            for (File file : listFiles) {
                listEntries.add(fileTmp.toPath().relativize(file.toPath()).toString());
            }
            zipFillsInFolderApache(listEntries, fileTmp.getPath(), fileApk.getPath());
        } catch (IOException e) {
            // A failed write or zip removes any partly written apk file, so no incomplete archive
            // remains.
            fileApk.delete();
            return new ErrorInfo("apk_file", -1, e);
        }
        return new ErrorInfo("", 0, null);
    }

    /**
     * Creates any missing parent folders first, then creates or overwrites the file with content.
     */
    private static void writeFile(File folder, String strName, byte[] content) throws IOException {
        File file = new File(folder, strName);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content);
    }

    /**
     * Zips the files, given by their paths relative to strFolder, into strZipFile under the same
     * relative names.
     */
    public static void zipFillsInFolderApache(List<String> listFiles, String strFolder, String strZipFile) throws IOException {
        // The archive is created at strZipFile, entries follow the list's order, and each file is
        // read whole into memory before it is written.
        try (ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(new File(strZipFile))) {
            for (String strFile : listFiles) {
                zipOut.putArchiveEntry(new ZipArchiveEntry(strFile));
                zipOut.write(Files.readAllBytes(new File(strFolder, strFile).toPath()));
                zipOut.closeArchiveEntry();
            }
        }
    }
}
