/*
 * Builds one Retrofit ApiService on an OkHttp client whose interceptor puts a "token" header on
 * every request, and caches it in a static field. Callers go through getInstence().API(). Each
 * call to getInstence compares the host the instance was built with against the current
 * AppConfig.HOST and builds a new client when they differ. A host switch therefore takes effect on
 * the next request, and older references keep the old host.
 */
package com.syvaren.cps.shopping.model.http;

import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client on AppConfig.HOST; every request carries the header token. Built again when
 * AppConfig.HOST has changed.
 */
public class RetrofitFactory {
    private static RetrofitFactory instence;
    /**
     * Captured once at build time; getInstence compares it with the live AppConfig.HOST to decide
     * whether to rebuild.
     */
    private final String host;
    private final ApiService api;

    private RetrofitFactory() {
        host = AppConfig.HOST;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is read per request, not when the client is built, so a login
                        // or logout changes the header on the next call without a rebuild.
                        Request request = chain.request().newBuilder()
                                .header("token", CacheInfo.getUserToken(App.getInstance()))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // The "/" is appended because Retrofit rejects a base URL that does not end in a slash.
        api = new Retrofit.Builder()
                .baseUrl(host + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that two threads cannot both see a null or stale instance and build twice.
     */
    public static synchronized RetrofitFactory getInstence() {
        if (instence == null || !instence.host.equals(AppConfig.HOST)) {
            instence = new RetrofitFactory();
        }
        return instence;
    }

    public ApiService API() {
        return api;
    }
}
