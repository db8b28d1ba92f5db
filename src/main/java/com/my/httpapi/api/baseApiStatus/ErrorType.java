package com.my.httpapi.api.baseApiStatus;

/**
 * Failures of a request that happen before the server's own code is known.
 */
public enum ErrorType {
    EMPTY_BEAN(1001, "The server sent no readable data"),
    TIME_OUT(1002, "The request timed out"),
    TIME_ERROR(1003, "Could not connect to the server"),
    TIME_CANCEL(1004, "No network connection");

    private final int code;
    private final String message;

    ErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
