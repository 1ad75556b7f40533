// Working replacement of TakePhoto's TImage for this project: the file path of a picked (and
// possibly compressed) picture.
package com.jph.takephoto.model;

public class TImage {

    private final String path;

    private TImage(String path) {
        this.path = path;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    /**
     * The library's TImage has getOriginalPath and getCompressPath instead of one path.
     */
    public String getPath() {
        return path;
    }
}
