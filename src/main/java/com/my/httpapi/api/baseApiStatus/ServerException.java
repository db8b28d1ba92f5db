package com.my.httpapi.api.baseApiStatus;

/**
 * The server answered with a failure code (or with no readable data); the message is its text.
 */
public class ServerException extends RuntimeException {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
