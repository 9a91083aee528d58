package com.solvilix.base.http.exception;

/**
 * The request did not get an answer: no network, timeout, connection refused or reset.
 */
public class NetworkRespException extends RespException {

    public NetworkRespException(String message) {
        super(message);
    }

    public NetworkRespException(String message, Throwable cause) {
        super(message, cause);
    }
}
