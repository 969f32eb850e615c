/*
 * Feedback screen: reads the text the user typed, checks the stored user id and token with
 * Utils.loginTimeOut, and passes a JSON body with user_id, token, content and a type of "1" to
 * Retroaction. Retroaction calls retroactionSuccess when the server accepts the message, and that
 * method shows a toast and closes the screen. The loading dialog created here is shared with
 * Retroaction.
 */
package com.quavovik.yydy.activity.retroaction;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈界面.
 */
public class RetroactionActivity extends BaseCompatNoTitleActivity implements Retroaction.OnRetroaction {


    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private EditText mRetroactionEdt;
    private TextView mCommitTv;
    private String mRetroContext;
    private DialogLoadingDialog mLoading;
    private Retroaction mRetroaction;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_retroaction);

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing the flag into the existing window flags keeps any flags already set while making
        // the status bar translucent.
        winParams.flags |= bits;//设置状态栏透明
        win.setAttributes(winParams);

        // The same dialog instance is handed to Retroaction, which shows and dismisses it around
        // each request.
        mLoading = new DialogLoadingDialog(this);
        mRetroaction = new Retroaction(mLoading);
        mRetroaction.setOnRetroactionListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);

        mTitle.setText(R.string.setting_version_text);

        mRetroactionEdt = (EditText) findViewById(R.id.et_retroaction);
        mCommitTv = (TextView) findViewById(R.id.retroaction_commit_tv);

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

        mCommitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
    }

    private void doCommit() {
        mRetroContext = mRetroactionEdt.getText().toString();
        // Only a completely empty entry is rejected here; whitespace-only text passes
        // TextUtils.isEmpty and is sent.
        if (TextUtils.isEmpty(mRetroContext)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
        } else {
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            // When loginTimeOut returns true, nothing is sent and this screen stays open.
            boolean isTimeOut = Utils.loginTimeOut(uid, token, this);
            if (!isTimeOut) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                    json.put("content", mRetroContext);
                    json.put("type", "1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each tap that passes both checks sends a new request with the current text.
                mRetroaction.sendRequest(json);
            }
        }
    }

    @Override
    public void retroactionSuccess() {
        // Closing the screen after the success toast returns the user to the previous screen.
        ToastUtils.makeText(FreeSheep.getInstance(), R.string.retroaction_up_sucess, Toast.LENGTH_SHORT).show();
        finish();
    }
}
