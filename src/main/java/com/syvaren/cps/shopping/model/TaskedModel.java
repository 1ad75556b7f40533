/*
 * Maps one page of the caller's passed signs: data, a Mytask, holds the page count and rows with
 * the task's id, title and price plus the publisher avatar and the sign's id and audit time. Its
 * shape matches TaskingModel and TaskfailModel, but the nested classes are separate types, so a
 * row of one cannot be passed where another is expected.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of my passed signs (GET /shd/api/user/task/sign/2).
 */
public class TaskedModel {
    private Mytask data;

    public Mytask getData() {
        return data;
    }

    public static class Mytask {
        private int pages;
        private List<DataBean> datas;

        public int getPages() {
            return pages;
        }

        public List<DataBean> getDatas() {
            return datas;
        }

        public static class DataBean {
            private String id;
            private String title;
            /**
             * A String, so it needs parsing before any arithmetic.
             */
            private String unitPrice;
            private Customer customer;
            private UserTask userTask;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUnitPrice() {
                return unitPrice;
            }

            public Customer getCustomer() {
                return customer;
            }

            public UserTask getUserTask() {
                return userTask;
            }
        }
    }

    /** The task's publisher. */
    public static class Customer {
        private String headpicUrl;

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }

    /** My sign on the task. */
    public static class UserTask {
        private String id;
        /**
         * Raw server text; nothing here parses it.
         */
        private String auditTime;

        public String getId() {
            return id;
        }

        public String getAuditTime() {
            return auditTime;
        }
    }
}
