package com.belrazo.meetsdk;

/**
 * Stand-in (not the real meeting media engine): an error a meeting session call fails with.
 */
public class SessionError {

    private final int code;
    private final String message;

    public SessionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code (the server's, such as 404 for a meet that does not run). */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
