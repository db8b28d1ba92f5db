package com.my.httpapi.api.baseApiStatus;

/**
 * The server answered with BaseApi.ReponseTokenInvalidCode: the login has expired.
 */
public class TokenInvalidException extends RuntimeException {
    private final int code;

    public TokenInvalidException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
