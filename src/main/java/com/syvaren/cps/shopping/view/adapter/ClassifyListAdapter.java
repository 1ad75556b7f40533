/*
 * Binds MenuEntity items to the item_classify_list layout through BaseQuickAdapter, which inflates
 * and recycles the rows and calls convert once per item.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.MenuEntity;

import java.util.List;

public class ClassifyListAdapter extends BaseQuickAdapter<MenuEntity, BaseViewHolder> {

    public ClassifyListAdapter(@Nullable List<MenuEntity> data) {
        super(R.layout.item_classify_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuEntity item) {
        // Glide loads the icon URL asynchronously with a cross-fade, while the name text is set at
        // once.
        Glide.with(mContext).load(item.getIconUrl()).crossFade().into((ImageView) helper.getView(R.id.iv_item_album));
        helper.setText(R.id.tv_item_name,item.getName());
    }


}
