/*
 * Write-only request body: setters fill rank, step id and typed values, and no getters exist, so
 * the data is read only when serialized. rank is a String here while the other step models use an
 * int.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * One submitted step, sent as a list to /shd/api/user/task/submit/....
 */
public class TiJiao {
    private String rank;
    private String stepId;
    private List<StepDatasBean> stepDatas;

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepDatas(List<StepDatasBean> stepDatas) {
        this.stepDatas = stepDatas;
    }

    public static class StepDatasBean {
        private int type;
        private String value;

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
