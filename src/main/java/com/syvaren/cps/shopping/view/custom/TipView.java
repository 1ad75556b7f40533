/*
 * Single-line text view that cycles through a list of tips, swapping the text every INTERVAL
 * milliseconds. setTipList copies the list, shows its first entry and schedules the turn runnable.
 * That runnable advances the index, shows that tip and reposts itself. Turns are scheduled only
 * while the view is attached and holds more than one tip, and detaching cancels them.
 */
package com.syvaren.cps.shopping.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line news ticker: shows the tips one after another, turning to the next every few seconds.
 */
public class TipView extends TextView {

    private static final int INTERVAL = 3000;
    private List<String> tipList = new ArrayList<>();
    private int index;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 tips, index 2 becomes 0.
            index = (index + 1) % tipList.size();
            setText(tipList.get(index));
            postDelayed(this, INTERVAL);
        }
    };

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTipList(List<String> list) {
        tipList = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        index = 0;
        setText(tipList.isEmpty() ? "" : tipList.get(0));
        schedule();
    }

    private void schedule() {
        // Removing first keeps repeated setTipList or attach calls from queueing several turns at
        // once.
        removeCallbacks(turn);
        if (isAttachedToWindow() && tipList.size() > 1) {
            postDelayed(turn, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
