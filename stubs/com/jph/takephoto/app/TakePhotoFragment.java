// Working replacement of TakePhoto's TakePhotoFragment for this project: a support Fragment that
// owns a TakePhoto (getTakePhoto()), hands its activity results to it and receives the picture in
// takeSuccess(TResult), which subclasses override.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TResult;

public class TakePhotoFragment extends Fragment implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    /**
     * Unlike the library, no state is saved here, so a pending capture Uri is lost if the fragment
     * is recreated.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }
}
