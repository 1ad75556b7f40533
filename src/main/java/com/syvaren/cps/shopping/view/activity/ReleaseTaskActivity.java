/*
 * Lets the user pick a task type from a list before publishing. The visible names and the ids come
 * from two string-array resources read in onCreate. A tap stores the chosen id in shared
 * preferences under Constant.TASKTYPE_NAME and opens DownloadAppActivity with the chosen name as
 * the "type" extra.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.utils.Constant;
import com.syvaren.cps.shopping.utils.SPUtil;

/**
 * 选择任务类型: 类型 id 存入 Constant.TASKTYPE_NAME (发布时作 categoryId),
 * 类型名称作为 "type" 交给 DownloadAppActivity (只用于标题 "发布悬赏(名称)").
 */
public class ReleaseTaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to ids: entry i of each array describes the same type, so both resources must have
     * equal length and order. A tap on a name with no matching id throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] names;
    private String[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("选择任务类型");
        names = getResources().getStringArray(R.array.task_type_names);
        ids = getResources().getStringArray(R.array.task_type_ids);
        ListView lv = (ListView) findViewById(R.id.releasetask_lv);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(this);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_release_task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SPUtil.setSharedStringData(Constant.TASKTYPE_NAME, ids[position]);
        Intent intent = new Intent(mContext, DownloadAppActivity.class);
        intent.putExtra("type", names[position]);
        startActivity(intent);
    }
}
