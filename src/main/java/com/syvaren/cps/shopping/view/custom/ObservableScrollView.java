/*
 * A ScrollView subclass with only the XML-inflation constructor, so it can be declared in layouts.
 */
package com.syvaren.cps.shopping.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView type that {@link IScrollViewListener} reports on.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
