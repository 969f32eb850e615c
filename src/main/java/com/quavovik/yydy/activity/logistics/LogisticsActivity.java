/*
 * Shows the logistics screen. create() inflates its layout, makes the status bar translucent and
 * builds a loading dialog, and initView() finds the no-title bar views and sets the title text.
 */
package com.quavovik.yydy.activity.logistics;

import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;

public class LogisticsActivity extends BaseCompatNoTitleActivity{
	private TextView mTitle;
	private MaterialRippleLayout mBack;
	
	private DialogLoadingDialog mLoading;
	
	@Override
	protected void create() {
		super.create();
		setContentView(R.layout.activity_logistics);
		
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR-ing the flag keeps the window flags already set and adds only the translucent status
		// bar, so the content is drawn under it.
		winParams.flags |= bits;
		win.setAttributes(winParams);
		
		mLoading = new DialogLoadingDialog(this);
	}
	@Override
	protected void initView() {
		super.initView();
		mTitle = (TextView)findViewById(R.id.no_bar_activity_title);
		mBack = (MaterialRippleLayout)findViewById(R.id.no_bar_title_back_layout);
		
		mTitle.setText(R.string.setting_logistics_text);
	}
}
