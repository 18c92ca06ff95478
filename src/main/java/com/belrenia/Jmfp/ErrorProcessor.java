/*
 * Carries a compile error's source file, start and end line numbers and message inside a checked
 * exception that compiler code can throw.
 */
package com.belrenia.Jmfp;

/**
 * Errors that the MFP compiler reports.
 */
public class ErrorProcessor {
    public static class StructError {
        public String m_strSrcFile = "";
        public int m_nStartLineNo = 0;
        public int m_nEndLineNo = 0;
        public String m_strUserDefMsg = "";
    }

    public static class JMFPCompErrException extends Exception {
        public StructError m_se = new StructError();
    }
}
