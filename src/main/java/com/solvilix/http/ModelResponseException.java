package com.solvilix.http;

/**
 * A request that did not give data: an HTTP status (401, 404 ...), the server's own status with
 * its message (1 and up), or one of the client's network codes.
 */
public class ModelResponseException extends Exception {

    /** The request failed on the way: no connection, reset, unknown host. */
    public static final int NETWORK_ERROR = 0xFF0000;

    /** The server did not answer in time. */
    public static final int NETWORK_TIMEOUT = 0xF0000;

    private final int mStatusCode;

    public ModelResponseException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public ModelResponseException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * True for the statuses this class defines (network error, timeout), whose message is the
     * client's own rather than the server's.
     */
    public boolean isDefinedStatus() {
        return mStatusCode == NETWORK_ERROR || mStatusCode == NETWORK_TIMEOUT;
    }
}
