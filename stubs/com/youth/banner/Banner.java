// Working replacement of youth5201314's Banner view for this project: start() makes one view per
// image through the ImageLoader (createImageView + displayImage), shows the first and, while
// autoplay is on, turns to the next one every delay ms (stopped while detached from the window);
// a click on the shown image calls OnBannerListener.OnBannerClick(position). No indicator is
// drawn (the indicator gravity is accepted and ignored).
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private ImageLoaderInterface imageLoader;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private List<?> images = new ArrayList<>();
    private OnBannerListener listener;

    private final List<View> imageViews = new ArrayList<>();
    private int current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % imageViews.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** No indicator is drawn here. */
    public Banner setIndicatorGravity(int type) {
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.images = imageUrls;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        handler.removeCallbacks(turnTask);
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < images.size(); i++) {
            View view = imageLoader.createImageView(getContext());
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageLoader.displayImage(getContext(), images.get(i), view);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageViews.add(view);
        }
        // With no images nothing is shown in this stub, unlike the library, which then shows its
        // default image.
        if (!imageViews.isEmpty()) {
            show(0);
        }
        startAutoPlay();
        return this;
    }

    /**
     * Pictures swap by visibility with no slide and cannot be swiped, unlike the library's
     * ViewPager-based banner.
     */
    private void show(int position) {
        current = position;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    /**
     * Touching does not pause the turn in this stub, unlike the library, which stops autoplay
     * while the banner is held.
     */
    private void startAutoPlay() {
        handler.removeCallbacks(turnTask);
        if (autoPlay && imageViews.size() > 1) {
            handler.postDelayed(turnTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
