package com.belrenia.Jfcalc;

import java.io.File;
import java.util.LinkedList;

/**
 * File functions of the engine's IO library.
 */
public class IOLib {
    public static String msstrWorkingDir = "";

    /**
     * Adds every file (not folder) below the folder, at any depth, to the list.
     */
    public static void listAllNonDirMultiLevelChildFiles(File folder, LinkedList<File> listFiles) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listAllNonDirMultiLevelChildFiles(child, listFiles);
            } else {
                listFiles.add(child);
            }
        }
    }
}
