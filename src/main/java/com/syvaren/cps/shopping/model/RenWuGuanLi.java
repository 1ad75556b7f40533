/*
 * Maps one page of the caller's published tasks: data, of type shuju, holds the page count and
 * rows with price, remaining volume, remainAuditTask and state.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of the tasks I published (GET /shd/api/user/task/public/).
 */
public class RenWuGuanLi {
    private shuju data;

    public shuju getData() {
        return data;
    }

    public static class shuju {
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
            private int remainVolume;
            /**
             * A String while remainVolume is an int, so numeric use of it needs parsing.
             */
            private String remainAuditTask;
            /**
             * An int code whose values come from the server; nothing here maps them to names.
             */
            private int taskState;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUnitPrice() {
                return unitPrice;
            }

            public int getRemainVolume() {
                return remainVolume;
            }

            public String getRemainAuditTask() {
                return remainAuditTask;
            }

            public int getTaskState() {
                return taskState;
            }
        }
    }
}
