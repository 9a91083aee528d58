/*
 * Stand-in for the Weibo SDK's WeiboException (the Weibo sign-in SDK is served by no registry): an
 * unchecked exception carrying the SDK's error message.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException() {
        super();
    }

    public WeiboException(String message) {
        super(message);
    }
}
