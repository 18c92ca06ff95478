package com.belrenia.JPlatformHW;

import com.belrenia.OSAdapter.LangFileManager;

/**
 * Gives the engine the platform's file manager.
 */
public class PlatformHWManager {
    protected LangFileManager mFileMan;

    public PlatformHWManager(LangFileManager fileMan) {
        mFileMan = fileMan;
    }
}
