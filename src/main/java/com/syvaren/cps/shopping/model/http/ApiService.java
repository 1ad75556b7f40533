/*
 * Declares the Retrofit endpoints; each method returns an rx Observable of a BaseEntity envelope,
 * and no request goes out until that Observable is subscribed, such as with a BaseObserver. Paths
 * have no leading slash, so Retrofit resolves them under the base URL the client is built with,
 * keeping any path that URL ends in.
 */
package com.syvaren.cps.shopping.model.http;

import com.syvaren.cps.shopping.model.entity.BannerEntity;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.CategoriesEntity;
import com.syvaren.cps.shopping.model.entity.NewsEntity;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface ApiService {

    @Multipart
    @POST("attach/attachment/ajax/upload")
    Observable<BaseEntity<String>> upfile(@Part MultipartBody.Part file);

    @GET("shd/api/news")
    Observable<BaseEntity<NewsEntity>> newsList(@Query("page") int page, @Query("size") int size);

    /**
     * id fills the {id} segment, e.g. 42 requests shd/api/news/42.
     */
    @GET("shd/api/news/{id}")
    Observable<BaseEntity<NewsEntity.DatasBean>> newsDetail(@Path("id") int id);

    @GET("shd/api/banner")
    Observable<BaseEntity<List<BannerEntity>>> getBanner(@Query("position") int position);

    @GET("shd/api/commodity/special/categories")
    Observable<BaseEntity<CategoriesEntity>> commoditySpecialCategories(@Query("page") int page, @Query("size") int size);
}
