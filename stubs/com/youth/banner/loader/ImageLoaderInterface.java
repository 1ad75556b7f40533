// Working replacement of Banner's ImageLoaderInterface for this project: makes the view of one
// banner image and loads the image (path) into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    T createImageView(Context context);

    void displayImage(Context context, Object path, T view);
}
