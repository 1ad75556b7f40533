/*
 * Maps a news page as a datas list; the nested DatasBean also stands alone as the newsDetail
 * answer, and its int id is what newsDetail takes.
 */
package com.syvaren.cps.shopping.model.entity;

import java.util.List;

/**
 * A page of news.
 */
public class NewsEntity {
    private List<DatasBean> datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean {
        private int id;
        private String title;
        private String content;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
