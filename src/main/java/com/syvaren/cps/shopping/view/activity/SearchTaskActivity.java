/*
 * Takes a search keyword from a text field and, when the keyboard's search action fires, hides the
 * soft keyboard and opens the results screen with the trimmed text. The back icon only finishes
 * the activity. Input that is empty after trimming shows a toast and stays on this screen instead
 * of navigating.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.utils.ToastUtils;
import com.syvaren.cps.shopping.utils.Util;

public class SearchTaskActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    private EditText mShuRu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task);
        initview();
    }

    private void initview() {

        findViewById(R.id.searrchtask_iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShuRu = (EditText) findViewById(R.id.searrchtask_et_input);

        // The activity itself is the listener, so every IME action from this field is routed to
        // onEditorAction below.
        mShuRu.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed (returns true); any other action returns false so the
        // field's default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ((InputMethodManager) mShuRu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The keyboard is hidden before navigating, so it does not stay open over the results
            // screen.
            toSearch();
            return true;
        }
        return false;
    }

    private void toSearch() {
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and takes the
        // toast branch.
        String searchCont = mShuRu.getText().toString().trim();
        if (Util.isEmpty(searchCont)) {
            ToastUtils.show(this, "搜索內容不能为空");
        } else {
            Intent intent = new Intent(this, SearchTaskReultActivity.class);
            // The key "keywords" must match the extra that SearchTaskReultActivity reads in
            // onCreate.
            intent.putExtra("keywords", searchCont);
            startActivity(intent);
        }
    }
}
