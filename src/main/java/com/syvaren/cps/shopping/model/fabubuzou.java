/*
 * Immutable pair set in the constructor; the list is kept by reference, so later changes to the
 * caller's list show through getDate.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A step being written on the publish screen: taskid is the step type id, date its data.
 */
public class fabubuzou {
    private String taskid;
    private List<PostWeiQaunModel> date;

    public fabubuzou(String taskid, List<PostWeiQaunModel> date) {
        this.taskid = taskid;
        this.date = date;
    }

    public String getTaskid() {
        return taskid;
    }

    public List<PostWeiQaunModel> getDate() {
        return date;
    }
}
