/*
 * Carries a task in both directions: setters fill it from the publish form before it is serialized
 * as the request body, and getters read it back for the preview. Every step is a TaskStepsBean
 * whose data reuse PostWeiQaunModel, the same datum class used for reports and pleas.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A task as published (POST /shd/api/tasks/add/{userId}) and as previewed.
 */
public class fabuenwumodel {
    private String name;
    private String title;
    private String description;
    private String categoryId;
    /**
     * Price, volume, deadlines and deposit are all Strings, so the form's text goes out as typed
     * and no range check happens here.
     */
    private String unitPrice;
    private String volume;
    private String submitDeadline;
    private String auditedDeadline;
    /**
     * Set-only, like canRepeat: it is sent with the task but the preview cannot read it through a
     * getter.
     */
    private String securityDeposit;
    /**
     * An int flag, unlike the String numbers around it; its values are set by the caller.
     */
    private int canRepeat;
    private List<TaskStepsBean> taskSteps;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getSubmitDeadline() {
        return submitDeadline;
    }

    public void setSubmitDeadline(String submitDeadline) {
        this.submitDeadline = submitDeadline;
    }

    public String getAuditedDeadline() {
        return auditedDeadline;
    }

    public void setAuditedDeadline(String auditedDeadline) {
        this.auditedDeadline = auditedDeadline;
    }

    public void setSecurityDeposit(String securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    public void setCanRepeat(int canRepeat) {
        this.canRepeat = canRepeat;
    }

    public List<TaskStepsBean> getTaskSteps() {
        return taskSteps;
    }

    public void setTaskSteps(List<TaskStepsBean> taskSteps) {
        this.taskSteps = taskSteps;
    }

    public static class TaskStepsBean {
        /**
         * Nothing here assigns rank, so the caller must set each step's rank to order the steps.
         */
        private int rank;
        private String stepId;
        private List<PostWeiQaunModel> stepDatas;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getStepId() {
            return stepId;
        }

        public void setStepId(String stepId) {
            this.stepId = stepId;
        }

        public List<PostWeiQaunModel> getStepDatas() {
            return stepDatas;
        }

        public void setStepDatas(List<PostWeiQaunModel> stepDatas) {
            this.stepDatas = stepDatas;
        }
    }
}
