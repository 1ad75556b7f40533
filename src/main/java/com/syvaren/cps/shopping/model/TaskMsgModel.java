/*
 * Maps one page of signs on a task the caller published: each row joins the sign's state and
 * deadlines with the signing worker and a userTask part carrying its own id and audit time. Here
 * customer is the worker who signed, not the publisher as in the sign-list models.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of the signs on one of my tasks (GET /shd/api/user/task/signed/{taskId}).
 */
public class TaskMsgModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pages;
        private List<DatasBean> datas;

        public int getPages() {
            return pages;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        public static class DatasBean {
            private String id;
            private int taskState;
            /**
             * Deadlines are ints with no unit stated here, while sign times in other models are
             * Strings.
             */
            private int submitDeadline;
            private int auditedDeadline;
            private Customer customer;
            private UserTask userTask;
            /**
             * Declared as Object, so its shape is not fixed here; a caller can only test it for
             * null or inspect its run-time type.
             */
            private Object taskReport;

            public String getId() {
                return id;
            }

            public int getTaskState() {
                return taskState;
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

            public Object getTaskReport() {
                return taskReport;
            }
        }
    }

    /** The worker who signed. */
    public static class Customer {
        private String id;
        private String nickname;
        private String headpicUrl;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }

    public static class UserTask {
        private String id;
        private String auditTime;

        public String getId() {
            return id;
        }

        public String getAuditTime() {
            return auditTime;
        }
    }
}
