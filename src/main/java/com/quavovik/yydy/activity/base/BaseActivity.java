/*
 * Base for activities that keeps a Context reference, set in onCreate, and reports each resume and
 * pause to MobclickAgent. Subclasses that override these methods must call super, or that
 * reporting is skipped.
 */
package com.quavovik.yydy.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 无标题栏基类，子类的布局自带标题
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate has run.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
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
