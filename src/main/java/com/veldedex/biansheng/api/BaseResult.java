package com.veldedex.biansheng.api;

/**
 * The server's reply envelope: {"code":0,"msg":"...","res":...}. Code 0 is success, -10 means the
 * content does not exist; for any other code msg says why.
 */
public class BaseResult<T> {
    private int code;
    private String msg;
    private T res;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getRes() {
        return res;
    }
}
