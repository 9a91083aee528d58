package com.solvilix.base.http.exception;

/**
 * Base of every failure a request can end in. SBRespHandler turns each Throwable from a request
 * into one of the subclasses, so onFailure always receives a RespException whose getMessage can
 * be shown to the user.
 */
public class RespException extends RuntimeException {

    public RespException(String message) {
        super(message);
    }

    public RespException(String message, Throwable cause) {
        super(message, cause);
    }
}
