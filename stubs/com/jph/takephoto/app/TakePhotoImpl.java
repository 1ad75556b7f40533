// Working replacement of TakePhoto's TakePhotoImpl for this project: starts the gallery
// (ACTION_PICK image/*) or the camera (ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT) for a result from
// its activity or fragment; on RESULT_OK it turns the picture into a file path (a content:// Uri
// is copied into the cache dir, a file:// Uri gives its path), compresses it when a
// CompressConfig was given (long side scaled down to maxPixel, JPEG quality lowered until the
// file is at most maxSize bytes, written to a new file) and calls takeSuccess. A cancelled or
// unreadable pick calls nothing.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final String TAG = "TakePhoto";
    static final int RC_PICK_FROM_GALLERY = 1005;
    static final int RC_PICK_FROM_CAPTURE = 1006;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startForResult(intent, RC_PICK_FROM_GALLERY);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        startForResult(intent, RC_PICK_FROM_CAPTURE);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        if (requestCode == RC_PICK_FROM_GALLERY) {
            uri = data != null ? data.getData() : null;
        } else if (requestCode == RC_PICK_FROM_CAPTURE) {
            uri = outPutUri;
        } else {
            return;
        }
        if (uri == null) {
            return;
        }
        try {
            String path = toFilePath(uri);
            if (compressConfig != null) {
                path = compress(path, compressConfig);
            }
            listener.takeSuccess(TResult.of(TImage.of(path)));
        } catch (IOException e) {
            Log.e(TAG, "picture not readable: " + uri, e);
        }
    }

    /**
     * The intent starts at once in this stub with no runtime permission check, unlike the library,
     * which waits on its permission result first.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File newCacheFile(String prefix) {
        return new File(context().getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
    }

    private String toFilePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newCacheFile("takephoto_");
        InputStream in = context().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getPath();
    }

    private String compress(String path, CompressConfig config) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int maxPixel = config.getMaxPixel();
        int sample = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (maxPixel > 0 && longSide / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longSide > maxPixel) {
            float scale = (float) maxPixel / longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File file = newCacheFile("takephoto_compress_");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return file.getPath();
    }
}
