/*
 * Read-only user record with getters only. Because it is stored as JSON, renaming or retyping a
 * field stops earlier stored values from being read into it.
 */
package com.syvaren.cps.shopping.model.entity;

/**
 * The logged-in user, stored as JSON under "UserInfo".
 */
public class UserEntity {
    private String id;
    private String mobile;
    private String nickname;
    private int score;
    private double balance;
    private int vip;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public int getScore() {
        return score;
    }

    public double getBalance() {
        return balance;
    }

    public int getVip() {
        return vip;
    }
}
