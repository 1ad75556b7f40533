// Working replacement of xUtils 3's entry class org.xutils.x for this project: x.http() sends the
// requests over OkHttp 3 and answers on the main thread, x.image() hands images on to Glide 3.
// Only the members the app calls are here.
package org.xutils;

public final class x {

    private static HttpManager httpManager;
    private static ImageManager imageManager;

    private x() {
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }
}
