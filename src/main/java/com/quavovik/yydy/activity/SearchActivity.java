/*
 * Search screen that shows a fixed set of hot terms and the saved search history as tappable tags,
 * each of which fills the input box with its text. History is kept in shared preferences as a
 * string set. initView loads it into mHistoryList through convertList, and the search button
 * writes the current term plus the trimmed history back through getSaveSet. Because the store is a
 * set, history order follows the set's iteration order, not the order of searching. Tags are drawn
 * only once, in initView, so saving or clearing history does not change the tags on screen.
 */
package com.quavovik.yydy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.R;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.SystemTintBarUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.views.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchActivity extends AppCompatActivity {
    private FlowLayout mHotSearchLayout, mHistoryLayout;
    private TextView mSearchTv;
    private EditText mSearchEt;
    private ImageView mDeleteImg, mBackImg;
    private String mSearchStr;
    /**
     * Working copy of the history, in set iteration order; getSaveSet trims and extends it in
     * place.
     */
    private List<String> mHistoryList = new ArrayList<>();
    private List<String> mHotSearchList = new ArrayList<>();
    /**
     * Set loaded from preferences. convertList copies it into mHistoryList, and it is not written
     * back directly.
     */
    private Set<String> mHistorySet;
    private static final String SHARED_HISTORY_SET_KEY = "shared_history_set_key";
    /**
     * Next view id for a hot tag. It grows by one per tag, as mHistoryViewId does for history
     * tags.
     */
    private int mHotViewId = 1000;
    private int mHistoryViewId = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_search);
        SystemTintBarUtils.setSystemBarColor(this);
        initView();
        initEvent();
    }

    private void initView() {
        mHotSearchLayout = (FlowLayout) findViewById(R.id.search_hot_search_flow_layout);
        mHistoryLayout = (FlowLayout) findViewById(R.id.search_history_search_flow_layout);
        mSearchTv = (TextView) findViewById(R.id.search_search_tv);
        mSearchEt = (EditText) findViewById(R.id.search_input_et);
        mDeleteImg = (ImageView) findViewById(R.id.search_delete_history_img);
        mBackImg = (ImageView) findViewById(R.id.search_back_img);
        // Must be loaded before convertList, which reads it. convertList must run before
        // setHotFlowLayout and setHistoryFlowLayout, because both read the lists it fills.
        mHistorySet = SharedPreferencesUtils.getSetData(this, SHARED_HISTORY_SET_KEY);
        convertList();
        setHotFlowLayout();
        setHistoryFlowLayout();
    }

    private void initEvent() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchStr = mSearchEt.getText().toString();
                // An empty box gives a toast and saves nothing. Any other text, even a term
                // already saved, is written back together with the history.
                if (TextUtils.isEmpty(mSearchStr)) {
                    ToastUtils.makeText(SearchActivity.this, R.string.search_data_null, Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferencesUtils.saveSetData(SearchActivity.this, SHARED_HISTORY_SET_KEY, getSaveSet());
                }
            }
        });
        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored set and mHistoryList are emptied. The tags on screen stay as they are.
                mHistoryList.clear();
                SharedPreferencesUtils.saveSetData(SearchActivity.this, SHARED_HISTORY_SET_KEY, new
                        HashSet<String>());
            }
        });
    }

    private void setHistoryFlowLayout() {
        // With no saved history, no tags are added.
        if (mHistoryList == null || mHistoryList.size() == 0) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mHistoryList.size(); i++) {
            final TextView view = (TextView) inflater.inflate(R.layout.flow_text_view, mHistoryLayout, false);
            view.setText(mHistoryList.get(i));
            view.setTextColor(Color.WHITE);
            // Example: with three saved terms, the tags get ids 100, 101 and 102.
            view.setId(mHistoryViewId);
            view.setBackgroundResource(R.drawable.search_history_bg_shape);
            mHistoryViewId++;
            mHistoryLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag only fills the input box; the search still needs the search
                    // button.
                    mSearchEt.setText(view.getText().toString());
                }
            });
        }
    }

    /**
     * Builds the set to save from the history plus the current term, and trims mHistoryList in
     * place. With 10 entries the last one is dropped, giving 9 + 1 new = 10. Since the list comes
     * from set iteration, "last" is not the oldest entry. A new term joins mHistoryList at the
     * front, so a later search in the same visit keeps it.
     */
    private Set<String> getSaveSet() {
        Set<String> saveSet = new HashSet<>();
        if (mHistoryList != null && mHistoryList.size() > 0) {
            if (mHistoryList.size() >= 10) {
                mHistoryList.remove(mHistoryList.size() - 1);
            }
            for (int i = 0; i < mHistoryList.size(); i++) {
                saveSet.add(mHistoryList.get(i));
            }
        }
        // If the new term is already among the kept entries, the set does not grow. For example,
        // 10 stored entries trimmed to 9 are saved back as 9.
        saveSet.add(mSearchStr);
        // The contains check keeps mHistoryList free of repeats when the same term is searched
        // twice in one visit.
        if (!mHistoryList.contains(mSearchStr)) {
            mHistoryList.add(0, mSearchStr);
        }
        return saveSet;
    }

    private void setHotFlowLayout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mHotSearchList.size(); i++) {
            final TextView view = (TextView) inflater.inflate(R.layout.flow_text_view, mHotSearchLayout,
                    false);
            view.setText(mHotSearchList.get(i));
            view.setTextColor(Color.WHITE);
            view.setId(mHotViewId);
            view.setBackgroundResource(R.drawable.search_hot_bg_shape);
            mHotViewId++;
            mHotSearchLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchEt.setText(view.getText().toString());
                    ToastUtils.makeText(SearchActivity.this, view.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void convertList() {
        // A null or empty stored set leaves mHistoryList empty.
        if (mHistorySet != null && mHistorySet.size() > 0) {
            Iterator<String> iterator = mHistorySet.iterator();
            while (iterator.hasNext()) {
                mHistoryList.add(iterator.next());
            }
        }
        // The hot terms are fixed here rather than loaded from storage.
        mHotSearchList.add("abc");
        mHotSearchList.add("什么鬼");
        mHotSearchList.add("昨天的时候");
        mHotSearchList.add("飞");
        mHotSearchList.add("揍你");
        mHotSearchList.add("bnwef");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the back icon's handler and finishes the screen. Every event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackImg.performClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
