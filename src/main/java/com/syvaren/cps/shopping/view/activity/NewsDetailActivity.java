/*
 * Detail page. It reads the news id from the intent and requests that item through the shared
 * Retrofit client on the io scheduler. The title and content views are set on the main thread. A
 * failure shows a toast and leaves the views as laid out.
 */
package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.NewsEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One news item (int extra "id"): title and content.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("新闻详情");
        final TextView title = (TextView) findViewById(R.id.news_detail_title);
        final TextView content = (TextView) findViewById(R.id.news_detail_content);
        // Defaults to 0 when the extra is missing, and that value is still sent, so the result
        // then depends on the server.
        int id = getIntent().getIntExtra("id", 0);
        // Uses the same element type that NewsListActivity shows, so the list and the detail page
        // read one model.
        RetrofitFactory.getInstence().API().newsDetail(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<NewsEntity.DatasBean>(this) {
            @Override
            protected void onSuccees(BaseEntity<NewsEntity.DatasBean> t) {
                // getData is used without a check, so a response handled here is expected to carry
                // a data object.
                title.setText(t.getData().getTitle());
                content.setText(t.getData().getContent());
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
                ToastUtils.show(NewsDetailActivity.this, "新闻加载失败");
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_news_detail;
    }
}
