/*
 * Immutable pair set once in the constructor and read by subscribers: an int tab code and a String
 * id, with no setters.
 */
package com.syvaren.cps.shopping.model;

/**
 * Posted on the EventBus when a task type is chosen: typy is the hall tab (1 高价, 2 简单, 3 其他),
 * message the category id.
 */
public class MessageEvent {
    private int typy;
    private String message;

    public MessageEvent(int typy, String message) {
        this.typy = typy;
        this.message = message;
    }

    public int getTypy() {
        return typy;
    }

    public String getMessage() {
        return message;
    }
}
