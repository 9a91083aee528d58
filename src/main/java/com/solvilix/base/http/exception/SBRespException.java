package com.solvilix.base.http.exception;

/**
 * The server answered with its JSON envelope but refused the request: status_code is not 0.
 * The message is the envelope's msg (with any errors appended), meant to be shown as is.
 */
public class SBRespException extends RespException {

    private final int statusCode;

    public SBRespException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * The envelope's status_code; never 0.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
