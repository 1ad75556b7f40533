/*
 * Callback for an item click that receives the clicked view and that item's position.
 */
package com.syvaren.cps.shopping.view.custom;

import android.view.View;

public interface RecyListViewOnItemClick {
    void onItemClick(View view, int position);
}
