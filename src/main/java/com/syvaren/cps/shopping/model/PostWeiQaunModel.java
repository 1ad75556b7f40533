/*
 * Mutable holder filled through setters before it is serialized; only value has a getter, so type
 * and rank cannot be read back by app code.
 */
package com.syvaren.cps.shopping.model;

/**
 * One datum of a step, a report or a plea: type 1 = text, type 2 = attachment id.
 */
public class PostWeiQaunModel {
    private int type;
    private String value;
    private int rank;

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
