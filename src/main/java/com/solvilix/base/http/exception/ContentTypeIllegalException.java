package com.solvilix.base.http.exception;

/**
 * A download answered with a Content-Type other than the one expected (for example an HTML error
 * page instead of audio), so the body is not saved.
 */
public class ContentTypeIllegalException extends RespException {

    public ContentTypeIllegalException(String message) {
        super(message);
    }
}
