package com.solvilix.base.http.exception;

/**
 * Any other failure: an answer that could not be parsed, a success envelope without data, or an
 * error thrown while handling the result.
 */
public class UnknownRespException extends RespException {

    public UnknownRespException(String message) {
        super(message);
    }

    public UnknownRespException(String message, Throwable cause) {
        super(message, cause);
    }
}
