/*
 * Shows the installed app's version name under a title bar whose back control closes the screen,
 * using the BaseCompatActivity hooks create, initView and initEvent to set the layout, title and
 * listener.
 */
package com.quavovik.yydy.activity;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatActivity;

public class VersionActivity extends BaseCompatActivity {
    // 版本号
    private TextView mVersionNameTv;

    private LinearLayout mUpdateLayout;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_version);
    }

    @Override
    protected void initView() {
        super.initView();

        initTitleView();
        mTitle.setText(R.string.setting_version_text);

        mVersionNameTv = (TextView) findViewById(R.id.version_name_tv);

        mUpdateLayout = (LinearLayout) findViewById(R.id.version_update_layout);

        // Reads this app's own versionName from the package manager. When it is empty, the view
        // keeps its layout text, and a lookup failure is only printed.
        PackageManager pm = getPackageManager();
        try {
            String versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
            if(!TextUtils.isEmpty(versionName)){
                mVersionNameTv.setText(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
