/*
 * News list page that calls newsList(1, 20) once in onCreate. It keeps two parallel lists: the
 * full items and their titles. The ArrayAdapter displays the titles, and a tap uses the same
 * position in the item list to send that item's id to NewsDetailActivity.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.NewsEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The news titles; a tap opens the news.
 */
public class NewsListActivity extends BaseActivity {

    /**
     * The full items, index-aligned with titles; the click handler needs the id, which the title
     * list does not hold.
     */
    private final List<NewsEntity.DatasBean> newsList = new ArrayList<>();
    /**
     * The adapter's backing list; it is changed in place and followed by notifyDataSetChanged, and
     * it is never reassigned.
     */
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("新闻快报");
        ListView lv = (ListView) findViewById(R.id.news_list_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                // position indexes newsList because the adapter rows come from titles built in the
                // same order. The id is an int, which matches NewsDetailActivity's getIntExtra.
                intent.putExtra("id", newsList.get(position).getId());
                startActivity(intent);
            }
        });
        getNewsList();
    }

    /**
     * Called only from onCreate, so the list does not reload on resume.
     */
    private void getNewsList() {
        RetrofitFactory.getInstence().API().newsList(1, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<NewsEntity>(this) {
            @Override
            protected void onSuccees(BaseEntity<NewsEntity> t) {
                // Clearing both lists first keeps them aligned and prevents duplicates if a load
                // runs again.
                newsList.clear();
                titles.clear();
                newsList.addAll(t.getData().getDatas());
                for (NewsEntity.DatasBean news : newsList) {
                    titles.add(news.getTitle());
                }
                // Runs on the main thread after both lists have changed; observeOn above
                // guarantees the thread.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
                ToastUtils.show(NewsListActivity.this, "新闻加载失败");
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_news_list;
    }
}
