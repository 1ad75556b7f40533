// Working replacement of xUtils 3's ImageManager for this project: bind(ImageView, url) hands the
// load on to Glide 3, through a target that leaves the view's tag to the caller (as xUtils does).
package org.xutils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public final class ImageManager {

    ImageManager() {
    }

    public void bind(final ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                view.setImageDrawable(resource);
            }
        });
    }
}
