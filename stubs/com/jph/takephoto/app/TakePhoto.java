// Working replacement of TakePhoto's com.jph.takephoto.app.TakePhoto for this project: pick a
// picture from the gallery or take one with the camera; the owner (TakePhotoActivity /
// TakePhotoFragment) hands its activity results on and gets the picture's file path back through
// takeSuccess. The implementation is TakePhotoImpl.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Opens the gallery to pick one picture. */
    void onPickFromGallery();

    /** Opens the camera; the picture is written to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    /** Compresses the following pictures as config says (showCompressDialog is ignored). */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Only takeSuccess is here, unlike the library's listener, which also has takeFail and
     * takeCancel.
     */
    interface TakeResultListener {
        void takeSuccess(TResult result);
    }
}
