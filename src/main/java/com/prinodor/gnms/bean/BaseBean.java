/*
 * Holds the code and msg fields shared by API responses, readable through getters and printed by
 * toString for logging.
 */
package com.prinodor.gnms.bean;

/**
 * 类描述：接口返回的公共字段
 */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BaseBean{code=" + code + ", msg='" + msg + "'}";
    }
}
