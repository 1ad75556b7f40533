// Working replacement of Android-PullToRefresh's PullToRefreshBase for this project: a frame
// holding the refreshable view; a downward drag while the view shows its start calls the
// listener's onPullDownToRefresh, an upward drag while it shows its end calls onPullUpToRefresh
// (the app uses Mode.BOTH only). The view follows the finger a little and springs back on release; no
// header or footer is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far (in dp) the finger must travel for a pull to count. */
    private static final int PULL_THRESHOLD_DP = 64;

    final T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener;

    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mDownY;
    private float mDownX;
    private boolean mBeingDragged;
    private boolean mPullFromStart;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item (or nothing). */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item (or nothing). */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Ignores the mode and always allows both pulls, unlike the library, which limits pulls to the
     * mode set.
     */
    public final void setMode(Mode mode) {
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Only resets the drag and the position, since nothing is ever held refreshing here; in the
     * library this closes the refreshing header.
     */
    public final void onRefreshComplete() {
        mBeingDragged = false;
        mRefreshableView.animate().translationY(0).setDuration(150).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child took the touch (e.g. the empty view shows)
                mDownX = event.getX();
                mDownY = event.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulled(event);
                }
                if (mBeingDragged) {
                    float dy = event.getY() - mDownY;
                    mRefreshableView.setTranslationY(mPullFromStart ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    float dy = event.getY() - mDownY;
                    // Springs back and notifies on release, unlike the library, which keeps the
                    // header open in a refreshing state until onRefreshComplete.
                    mRefreshableView.animate().translationY(0).setDuration(150).start();
                    if (mOnRefreshListener != null) {
                        if (mPullFromStart && dy >= mPullThreshold) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else if (!mPullFromStart && -dy >= mPullThreshold) {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mRefreshableView.animate().translationY(0).setDuration(150).start();
                return true;
        }
        return false;
    }

    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - mDownY;
        float dx = event.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullFromStart = true;
        } else if (dy < 0 && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullFromStart = false;
        }
    }
}
