package com.misaren.tomatoaspect.net;

/**
 * The shape every endpoint answers with: a status code (200 is success), a message and the data.
 */
public class ResponseWrapper<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
