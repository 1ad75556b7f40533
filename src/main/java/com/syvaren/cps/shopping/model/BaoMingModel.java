/*
 * Maps the task-detail answer: data holds a DataBean with the task's own fields, its publisher,
 * the caller's sign, the published steps and the caller's submitted steps. Steps in the two lists
 * pair up by rank, not by list position, and each step holds StepData entries with their own value
 * and rank. No setters exist, so the fields are filled only reflectively by the JSON parser and
 * are read through getters.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A task's detail with the caller's sign on it (GET /shd/api/tasks/{taskId}).
 */
public class BaoMingModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String taskCode;
        private String title;
        private String name;
        private String description;
        private String categoryId;
        /**
         * Unlike volume and remainVolume, the price is a String, so arithmetic on it needs parsing
         * first.
         */
        private String unitPrice;
        private int volume;
        private int remainVolume;
        private int submitDeadline;
        private int auditedDeadline;
        private String createUser;
        private Customer customer;
        private int taskState;
        /**
         * A field the answer leaves out stays null, so check userTask and the two step lists
         * before use.
         */
        private UserTask userTask;
        private List<TaskStepsBean> taskSteps;
        private List<UserTaskStep> userTaskSteps;

        public String getTaskCode() {
            return taskCode;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public int getVolume() {
            return volume;
        }

        public int getRemainVolume() {
            return remainVolume;
        }

        public int getSubmitDeadline() {
            return submitDeadline;
        }

        public int getAuditedDeadline() {
            return auditedDeadline;
        }

        public String getCreateUser() {
            return createUser;
        }

        public Customer getCustomer() {
            return customer;
        }

        public int getTaskState() {
            return taskState;
        }

        public UserTask getUserTask() {
            return userTask;
        }

        public List<TaskStepsBean> getTaskSteps() {
            return taskSteps;
        }

        public List<UserTaskStep> getUserTaskSteps() {
            return userTaskSteps;
        }

        /** A step as published. */
        public static class TaskStepsBean {
            /**
             * The match to a UserTaskStep is made on this rank, not on the step's index in
             * taskSteps.
             */
            private int rank;
            private String stepId;
            private List<StepData> stepDatas;

            public int getRank() {
                return rank;
            }

            public String getStepId() {
                return stepId;
            }

            public List<StepData> getStepDatas() {
                return stepDatas;
            }
        }
    }

    /** The publisher. */
    public static class Customer {
        /**
         * Only the avatar URL is mapped from the publisher object.
         */
        private String headpicUrl;

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }

    /** The caller's sign on the task. */
    public static class UserTask {
        private String id;

        public String getId() {
            return id;
        }
    }

    /** What the caller submitted for the step of the same rank. */
    public static class UserTaskStep {
        private int rank;
        private List<StepData> stepDatas;

        public int getRank() {
            return rank;
        }

        public List<StepData> getStepDatas() {
            return stepDatas;
        }
    }

    /**
     * Shared by both step lists; its rank orders the data within one step and is separate from the
     * enclosing step's rank.
     */
    public static class StepData {
        private String value;
        private int rank;

        public String getValue() {
            return value;
        }

        public int getRank() {
            return rank;
        }
    }
}
