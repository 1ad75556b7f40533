// Working replacement of Banner's OnBannerListener for this project: told the position of the
// clicked image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
