/*
 * Changes measuring so that a list nested in a scroll container lays out every row instead of
 * scrolling itself.
 */
package com.syvaren.cps.shopping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView: it is as tall as all its rows.
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in the low 30 bits and the mode in the top two, so
        // Integer.MAX_VALUE >> 2 is the largest size that fits. AT_MOST with that size lets
        // ListView measure its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
