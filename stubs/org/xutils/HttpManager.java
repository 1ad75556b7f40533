// Working replacement of xUtils 3's HttpManager for this project: get/post over OkHttp 3,
// asynchronously. The headers of the RequestParams are sent; a JSON body (setAsJsonContent +
// setBodyContent) is posted as application/json, a POST without body sends an empty body.
// An HTTP 2xx answer gives onSuccess(body) then onFinished; a failure (IOException or another
// status) gives onError(ex, false) then onFinished. As in xUtils, an exception thrown by
// onSuccess is handed to onError(ex, true). Every callback runs on the main thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpManager {

    private static final String TAG = "xUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HttpManager() {
    }

    /**
     * Returns nothing, unlike xUtils, which returns a Callback.Cancelable, so a request cannot be
     * cancelled here and onCancelled is never called.
     */
    public void get(RequestParams params, Callback.CommonCallback<String> callback) {
        send(params, "GET", callback);
    }

    public void post(RequestParams params, Callback.CommonCallback<String> callback) {
        send(params, "POST", callback);
    }

    private void send(RequestParams params, String method, final Callback.CommonCallback<String> callback) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(params.getUri());
            for (Map.Entry<String, String> header : params.getHeaders()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                RequestBody body;
                if (params.getBodyContent() != null) {
                    body = RequestBody.create(params.isAsJsonContent() ? JSON : null, params.getBodyContent());
                } else {
                    body = RequestBody.create(null, new byte[0]);
                }
                builder.post(body);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // a malformed address: answered like a failed request, as xUtils does
            deliverError(callback, e);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    deliverError(callback, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    deliverSuccess(callback, text);
                } else {
                    // A bad status arrives here as a plain IOException, unlike xUtils, which
                    // passes an HttpException carrying getCode() and the answer body.
                    deliverError(callback, new IOException("HTTP " + response.code() + " " + response.message() + ": " + text));
                }
            }
        });
    }

    private void deliverSuccess(final Callback.CommonCallback<String> callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(result);
                } catch (Throwable ex) {
                    Log.e(TAG, "onSuccess failed", ex);
                    callback.onError(ex, true);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private void deliverError(final Callback.CommonCallback<String> callback, final Throwable ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(ex, false);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }
}
