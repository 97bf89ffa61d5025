/*
 * Stand-in for the QQ SDK's error value (see Tencent.java): a code, a message and a detail.
 */
package com.tencent.tauth;

public class UiError {
    /**
     * Private here; the SDK's UiError makes these fields public.
     */
    private final int errorCode;
    private final String errorMessage;
    private final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMessage: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
