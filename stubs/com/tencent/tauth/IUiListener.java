/*
 * Stand-in for the QQ SDK's result listener (see Tencent.java): the calls that QQService
 * implements.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
