/*
 * Holds an enum of error codes in which each constant carries a fixed int, read through
 * getErrorCode; PULL_CONFIG_RESPONSE_NULL carries 1001.
 */
package com.tencent.ysdk.shell.module.stat;

/**
 * Error codes that stat events carry.
 */
public interface StatInterface {
    enum ErrorCode {
        PULL_CONFIG_RESPONSE_NULL(1001);

        private final int mErrorCode;

        ErrorCode(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }
}
