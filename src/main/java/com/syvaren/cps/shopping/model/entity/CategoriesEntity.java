/*
 * Maps the category list: datas holds id and name pairs, and no page count is mapped, so the
 * caller must track paging itself.
 */
package com.syvaren.cps.shopping.model.entity;

import java.util.List;

/**
 * The special commodity categories.
 */
public class CategoriesEntity {
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
