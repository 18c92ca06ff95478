package com.belrenia.OSAdapter;

/**
 * Base of the platform file managers: what every platform's paths share.
 */
public class LangFileManager {
    public static final String STRING_PATH_DIVISOR = "/";
}
