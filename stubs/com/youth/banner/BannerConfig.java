// Working replacement of Banner's BannerConfig for this project: the indicator position constant
// the app uses.
package com.youth.banner;

public class BannerConfig {
    public static final int CENTER = 6;
}
