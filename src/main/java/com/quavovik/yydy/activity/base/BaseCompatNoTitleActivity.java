package com.quavovik.yydy.activity.base;

import butterknife.ButterKnife;

/**
 * 无标题栏的基类：布局自带 no_bar_* 标题，不使用 ActionBar
 */
public class BaseCompatNoTitleActivity extends BaseCompatActivity {

    @Override
    protected void create() {
    }

    /**
     * 子类在 create() 中设置布局，这里绑定 @BindView 和 @OnClick
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }
}
