/*
 * Maps one page of open tasks: data holds the current page, the page count and the rows, each with
 * its category name and publisher avatar nested one level down. Carrying both page and pages lets
 * a caller tell whether another request would return more rows.
 */
package com.syvaren.cps.shopping.model;

import java.util.List;

/**
 * A page of open tasks (GET /shd/api/tasks): the hall, its tabs and the search.
 */
public class GaoJiaModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int page;
        private int pages;
        private List<DatasBean> datas;

        public int getPage() {
            return page;
        }

        public int getPages() {
            return pages;
        }

        public List<DatasBean> getDatas() {
            return datas;
        }

        public static class DatasBean {
            private String id;
            private String title;
            private String name;
            private Category category;
            /**
             * volume minus remainVolume is the part no longer remaining, e.g. 50 and 12 give 38.
             */
            private int volume;
            private int remainVolume;
            /**
             * A String, unlike the int volumes, so it needs parsing before any arithmetic.
             */
            private String unitPrice;
            private Customer customer;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public Category getCategory() {
                return category;
            }

            public int getVolume() {
                return volume;
            }

            public int getRemainVolume() {
                return remainVolume;
            }

            public String getUnitPrice() {
                return unitPrice;
            }

            public Customer getCustomer() {
                return customer;
            }
        }
    }

    /**
     * Only the name is mapped, so the category id is not available from a row.
     */
    public static class Category {
        private String name;

        public String getName() {
            return name;
        }
    }

    /** The task's publisher. */
    public static class Customer {
        private String headpicUrl;

        public String getHeadpicUrl() {
            return headpicUrl;
        }
    }
}
