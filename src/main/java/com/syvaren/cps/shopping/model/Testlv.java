/*
 * Mutable row built by setters and read by getters, pairing a step title with a worker's value;
 * type is a String, unlike the int type codes of the other data models, so compare it with "1"
 * rather than 1.
 */
package com.syvaren.cps.shopping.model;

/**
 * One row of a submission: the step's title and what the worker gave for it (type "1" = text).
 */
public class Testlv {
    private int rank;
    private String title;
    private String type;
    private String value;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
