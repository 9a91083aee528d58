package com.solvilix.base.http.exception;

/**
 * The server answered with an HTTP error status (other than 401, which is reported through
 * SBRespHandler.onAuthenticationFailure).
 */
public class HttpRespException extends RespException {

    private final int httpCode;

    public HttpRespException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public HttpRespException(String message, int httpCode, Throwable cause) {
        super(message, cause);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
