/*
 * Stand-in for QQ's open SDK IUiListener (com.tencent.tauth, served by no registry): the callback
 * of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
