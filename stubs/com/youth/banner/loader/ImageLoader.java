// Working replacement of Banner's ImageLoader for this project: an ImageLoaderInterface whose
// views are plain ImageViews; subclasses load the image into them.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
