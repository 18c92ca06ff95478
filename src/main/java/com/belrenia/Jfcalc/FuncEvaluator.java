package com.belrenia.Jfcalc;

import com.belrenia.JPlatformHW.PlatformHWManager;

/**
 * Holds the platform hardware manager that the evaluator's functions reach the platform through.
 */
public class FuncEvaluator {
    public static PlatformHWManager msPlatformHWMgr = null;
}
