package com.misaren.tomatoaspect.net;

/**
 * A wrapper whose code is not 200: carries the server's code and message.
 */
public class ApiCodeException extends Exception {

    private int code;

    public ApiCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
