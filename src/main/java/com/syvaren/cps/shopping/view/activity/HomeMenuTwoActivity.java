/*
 * Sets the toolbar to the passed title, then loads the category list and shows the name of the
 * entry whose id equals the passed "id". The request runs on the io scheduler and the result comes
 * back on the main thread, where the TextView is updated. A failure only shows a toast.
 */
package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.CategoriesEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one commodity category (extras "title", "id").
 */
public class HomeMenuTwoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText(getIntent().getStringExtra("title"));
        final TextView name = (TextView) findViewById(R.id.home_menu_two_name);
        final String id = getIntent().getStringExtra("id");
        // The arguments 1 and 100 go to commoditySpecialCategories as they stand. observeOn brings
        // the result back to the main thread before any view is touched.
        RetrofitFactory.getInstence().API().commoditySpecialCategories(1, 100).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CategoriesEntity>(this) {
            @Override
            protected void onSuccees(BaseEntity<CategoriesEntity> t) {
                // Scans every returned category. If none matches, the name view keeps its layout
                // text; if several match, the last one wins.
                for (CategoriesEntity.DatasBean category : t.getData().getDatas()) {
                    if (category.getId().equals(id)) {
                        name.setText(category.getName());
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
                ToastUtils.show(HomeMenuTwoActivity.this, "分类加载失败");
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_home_menu_two;
    }
}
