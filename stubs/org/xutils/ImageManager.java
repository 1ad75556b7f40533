// Working replacement of xUtils 3's ImageManager for this project: bind(ImageView, url) hands the
// load on to Glide 3.
package org.xutils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageManager {

    ImageManager() {
    }

    public void bind(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
