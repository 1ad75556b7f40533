/*
 * Maps one page of the caller's signs in progress: each row carries the task's id, title, price
 * and both deadlines, the publisher avatar, and the sign with its own state and its sign and
 * submit times. The row has no state of its own, so progress is read from userTask.taskState.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of my signs in progress (GET /shd/api/user/task/sign/1).
 */
public class TaskingModel {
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
            private String unitPrice;
            /**
             * Deadlines are ints while the sign's times are Strings, so comparing them needs a
             * conversion first.
             */
            private int submitDeadline;
            private int auditedDeadline;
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

            public int getSubmitDeadline() {
                return submitDeadline;
            }

            public int getAuditedDeadline() {
                return auditedDeadline;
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

    /** My sign on the task; times as "yyyy-MM-dd HH:mm:ss". */
    public static class UserTask {
        private String id;
        private int taskState;
        /**
         * The fixed-width format makes string order equal time order, so two of these can be
         * compared with compareTo without parsing.
         */
        private String signTime;
        /**
         * Stays null if the answer leaves it out.
         */
        private String submitTime;

        public String getId() {
            return id;
        }

        public int getTaskState() {
            return taskState;
        }

        public String getSignTime() {
            return signTime;
        }

        public String getSubmitTime() {
            return submitTime;
        }
    }
}
