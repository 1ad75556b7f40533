/*
 * Maps one page of report records for both the report and plea lists: data holds the page count
 * and the records, each tying a report to its task, the other party's avatar, a time, the report
 * and plea data, a state and a winner. No current page number is mapped, so a caller must track
 * the page it requested and compare it with pages.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of reports (GET /shd/api/user/task/report and /plea).
 */
public class BeiJuBaoModel {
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
            private String taskId;
            private Task task;
            private Customer customer;
            /**
             * Kept as the raw text the server sends; nothing here parses it.
             */
            private String reportTime;
            private List<ReportData> reportDatas;
            /**
             * state and winner are Strings, unlike the int states in the other models, so compare
             * them as text.
             */
            private String state;
            /**
             * Both lists use ReportData, which maps only value, so whether an entry is text or an
             * attachment id is not kept.
             */
            private List<ReportData> pleaDatas;
            private String winner;

            public String getId() {
                return id;
            }

            public String getTaskId() {
                return taskId;
            }

            public Task getTask() {
                return task;
            }

            public Customer getCustomer() {
                return customer;
            }

            public String getReportTime() {
                return reportTime;
            }

            public List<ReportData> getReportDatas() {
                return reportDatas;
            }

            public String getState() {
                return state;
            }

            public List<ReportData> getPleaDatas() {
                return pleaDatas;
            }

            public String getWinner() {
                return winner;
            }
        }
    }

    public static class Task {
        private String createUser;
        private String taskCode;
        private String title;

        public String getCreateUser() {
            return createUser;
        }

        public String getTaskCode() {
            return taskCode;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Customer {
        private String headpicUrl;

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }

    public static class ReportData {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
