/*
 * Maps one submission on a task the caller published: the task's state, code and title, the
 * submitting worker, the sign, and two Step lists, the published steps and what the worker gave.
 * Both lists share Step, so a published step and its answer are paired by equal rank, with each
 * StepData's type saying how to show its value.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * One submission on my task (GET /shd/api/user/task/detail/{signId}).
 */
public class TijiaoMsgModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int taskState;
        private String taskCode;
        private String title;
        private Customer customer;
        private UserTask userTask;
        private List<Step> taskSteps;
        private List<Step> userTaskSteps;

        public int getTaskState() {
            return taskState;
        }

        public String getTaskCode() {
            return taskCode;
        }

        public String getTitle() {
            return title;
        }

        public Customer getCustomer() {
            return customer;
        }

        public UserTask getUserTask() {
            return userTask;
        }

        public List<Step> getTaskSteps() {
            return taskSteps;
        }

        public List<Step> getUserTaskSteps() {
            return userTaskSteps;
        }
    }

    /** The worker who submitted. */
    public static class Customer {
        private String id;
        private String headpicUrl;

        public String getId() {
            return id;
        }

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }

    public static class UserTask {
        private String id;
        private String signTime;
        /**
         * A String with a capital L, unlike the int submitDeadline of the other models; a
         * name-matching parser fills it only from a key spelled the same way.
         */
        private String submitDeadLine;

        public String getId() {
            return id;
        }

        public String getSignTime() {
            return signTime;
        }

        public String getSubmitDeadLine() {
            return submitDeadLine;
        }
    }

    /** A step as published (taskSteps) or as submitted (userTaskSteps). */
    public static class Step {
        private int rank;
        private List<StepData> stepDatas;

        public int getRank() {
            return rank;
        }

        public List<StepData> getStepDatas() {
            return stepDatas;
        }
    }

    /** type 1 = text, type 2 = attachment id. */
    public static class StepData {
        /**
         * An int here, unlike Testlv's String type, so compare with 1 or 2, not "1".
         */
        private int type;
        private String value;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
