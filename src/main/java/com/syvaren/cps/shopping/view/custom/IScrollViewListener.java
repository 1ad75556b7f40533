/*
 * Callback for an ObservableScrollView that receives the view with its new and previous x and y
 * offsets.
 */
package com.syvaren.cps.shopping.view.custom;

public interface IScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                                                     int x, int y, int oldx, int oldy);

}
