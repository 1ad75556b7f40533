/*
 * Single-method listener through which scroll updates are delivered.
 */
package com.syvaren.cps.shopping.view.custom;

public interface ScrollViewListener {
    /**
     * @param scrollX    横向滚动位置
     * @param scrollY    纵向滚动位置
     * @param isTocuhing 是否处于手动拖动状态
     */
    public void onScroll(int scrollX, int scrollY, boolean isTocuhing);
}
