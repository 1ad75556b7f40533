/*
 * Generic envelope whose T is chosen per call in ApiService, such as a news page or a banner list;
 * BaseObserver reads code and msg to decide which callback runs.
 */
package com.syvaren.cps.shopping.model.entity;

/**
 * The server's envelope {code, msg, data}; code 0 = success. An upload answers the attachment id
 * in id.
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;
    private String id;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getId() {
        return id;
    }
}
