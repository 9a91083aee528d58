/*
 * Stand-in for QQ's open SDK UiError (com.tencent.tauth, served by no registry): the code and
 * message of a failed QQ call.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;

    public String errorMessage;

    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
