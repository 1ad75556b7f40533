/*
 * Declares only empty nested types, DataBean and DatasBean, with no fields or methods.
 */
package com.syvaren.cps.shopping.model;

/**
 * Report list model of the unused JuBaoAdapter; no member of it is read.
 */
public class WoDeJuBaoModel {

    public static class DataBean {

        public static class DatasBean {
        }
    }
}
