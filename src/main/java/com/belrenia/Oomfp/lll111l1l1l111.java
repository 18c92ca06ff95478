package com.belrenia.Oomfp;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the MFP engine's libraries, which are the maker's and not rebuilt here: it records
 * the script files that are loaded, the predefined libraries and the user's.
 */
public class lll111l1l1l111 {
    public static final Set<String> mssetPredefLibFiles = new LinkedHashSet<String>();
    public static final Set<String> mssetUsrLibFiles = new LinkedHashSet<String>();

    public static boolean noMFPSUserLibLoaded() {
        return mssetUsrLibFiles.isEmpty();
    }
}
