/*
 * Mutable holder of one review datum, an int type and a String value, written through setters
 * before sending and read through getters after parsing.
 */
package com.syvaren.cps.shopping.model;

/**
 * One datum of a review: type 1 = text, type 2 = attachment id. Sent as the body of a failed review
 * and read back as userTask.auditDatas.
 */
public class AuditData {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
