/*
 * Form screen that lets the user create a new shipping address or edit an existing one, and saves
 * it to the server through OperateAddress. The launching intent's page flag picks the mode in
 * initData, which also prefills the fields when editing. The save button runs verify, whose checks
 * copy the form text into the m-prefixed string fields that addAddress then packs into JSON.
 * Province, city and county come either from the edited bean or from AreaDialog via
 * onAddressSelected. When OperateAddress reports success, addSuccess returns to the order screen
 * or to the address list, depending on the flag.
 */
package com.quavovik.yydy.activity.address.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.address.AddressActivity;
import com.quavovik.yydy.activity.address.add.area.Area;
import com.quavovik.yydy.activity.address.add.area.AreaDialog;
import com.quavovik.yydy.activity.address.add.area.OnAddressSelectedListener;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressOperateActivity extends BaseCompatNoTitleActivity implements OperateAddress.OnAddAddressListener, OnAddressSelectedListener {

    private LinearLayout mDefaultLayout;

    private CheckBox mDefaultCb;

    private EditText mNameEt;

    private EditText mPhoneEt;

    private EditText mAddressEt;

    private EditText mProvinceEt;

    private EditText mCityEt;

    private EditText mCountryEt;

    private EditText mZipCodeEt;

    private MaterialRippleLayout mBackImg;

    private MaterialRippleLayout mRightLayout;

    private TextView mTitle;

    private TextView mRightTv;

    private EditText mAreaEt;

    private OperateAddress mOperaAddress;

    private AreaDialog mAreaDialog;

    /**
     * Mode flag. "addAddress" or "bundleKeyAddAddressKey" means add, and the latter also sends the
     * user back to the order screen. "modifyAddress" means edit. Any other value closes the screen
     * in initData.
     */
    private String mPageFlag;

    /**
     * Address being edited; it is only set in modify mode, and its id becomes the "aid" field of
     * the edit request.
     */
    private AddressInfoBean mModifyBean;

    private int mModifyPosition;

    private String mUid;

    private String mToken;

    /**
     * mName, mPhone, mAddress and mZipCode are copied from the form by the verify checks just
     * before each save. mProvince, mCity and mCountry hold the region set in initData or
     * onAddressSelected.
     */
    private String mName;

    private String mPhone;

    private String mProvince;

    private String mCity;

    private String mCountry;

    private String mAddress;

    private String mZipCode;

    /**
     * Single loading dialog shared with OperateAddress, which shows it for each request and
     * dismisses it in both the success and error callbacks.
     */
    private DialogLoadingDialog mLoading;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_address_operate);
        // ORs the translucent-status flag into the existing window attributes so that flags
        // already set stay untouched; the attributes must be written back with setAttributes to
        // take effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= bits;
        win.setAttributes(winParams);

        mLoading = new DialogLoadingDialog(this);
        // This activity registers as the add listener, so addSuccess runs when the server answers
        // with result code "200".
        mOperaAddress = new OperateAddress(mLoading);
        mOperaAddress.setOnAddAddressListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mDefaultLayout = (LinearLayout) findViewById(R.id.address_operate_default_layout);
        mDefaultCb = (CheckBox) findViewById(R.id.address_operate_default_btn);
        mNameEt = (EditText) findViewById(R.id.address_operate_name_et);
        mPhoneEt = (EditText) findViewById(R.id.address_operate_phone_et);
        mAddressEt = (EditText) findViewById(R.id.address_operate_address_et);
        mProvinceEt = (EditText) findViewById(R.id.address_operate_provence_et);
        mCityEt = (EditText) findViewById(R.id.address_operate_city_et);
        mCountryEt = (EditText) findViewById(R.id.address_operate_country_et);
        mZipCodeEt = (EditText) findViewById(R.id.address_operate_zipcode_et);

        mBackImg = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
        mRightLayout.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.address_operate_save);

        mAreaEt = (EditText) findViewById(R.id.address_operate_thress_et);
        // initData runs only after the views are found, because it writes the title and, in edit
        // mode, prefills the fields.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The flag is looked up under "addressKey" first. If that is absent or empty, the
            // "bundleKeyAddAddressKey" extra is read instead, and its value must itself be
            // "bundleKeyAddAddressKey" to count as add mode.
            mPageFlag = intent.getStringExtra("addressKey");
            if (TextUtils.isEmpty(mPageFlag)) {
                mPageFlag = intent.getStringExtra("bundleKeyAddAddressKey");
            }
            if ("addAddress".equals(mPageFlag) || "bundleKeyAddAddressKey".equals(mPageFlag)) {
                mTitle.setText(R.string.address_operate_add);

            } else if ("modifyAddress".equals(mPageFlag)) {
                mTitle.setText(R.string.address_operate_modify_address);
                mModifyBean = (AddressInfoBean) intent.getSerializableExtra("addressInfoKey");
                mModifyPosition = intent.getIntExtra("modifyPositionKey", 0);
                if (mModifyBean != null) {
                    String name = mModifyBean.getName();
                    mNameEt.setText(TextUtils.isEmpty(name) ? "" : name);
                    String phone = mModifyBean.getPhone();
                    mPhoneEt.setText(TextUtils.isEmpty(phone) ? "" : phone);
                    String address = mModifyBean.getDetail();
                    mAddressEt.setText(TextUtils.isEmpty(address) ? "" : address);
                    mDefaultCb.setChecked(mModifyBean.isDefaultAddress());
                    mProvinceEt.setText(mModifyBean.getProvince());
                    mCityEt.setText(mModifyBean.getCity());
                    mCountryEt.setText(mModifyBean.getCounty());
                    mZipCodeEt.setText(mModifyBean.getZipCode());
                    // The region parts are also kept in the member fields, so saving an edit
                    // without reopening AreaDialog still sends the original province, city and
                    // county. The area box shows them joined with dashes, e.g. "A-B-C".
                    mProvince = mModifyBean.getProvince();
                    mCity = mModifyBean.getCity();
                    mCountry = mModifyBean.getCounty();
                    String area = mModifyBean.getProvince() + "-" + mModifyBean.getCity() + "-" + mModifyBean.getCounty();
                    mAreaEt.setText(area);
                }
            } else {
                // An unknown or missing flag shows an error and closes the screen, since neither
                // save path applies.
                ToastUtils.makeText(AddressOperateActivity.this, R.string.address_operate_system_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    // Same flag test as initData. Because verify has already run, the m-prefixed
                    // strings are fresh when addAddress reads them.
                    if ("addAddress".equals(mPageFlag) || "bundleKeyAddAddressKey".equals(mPageFlag)) {
                        addAddress(false);
                    } else if ("modifyAddress".equals(mPageFlag)) {
                        addAddress(true);
                    } else {
                        ToastUtils.makeText(AddressOperateActivity.this, R.string.address_operate_system_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDefaultCb.setChecked(!mDefaultCb.isChecked());
            }
        });
        mAreaEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AreaDialog is created on the first tap and reused afterwards, with this activity
                // as its selection listener.
                if (mAreaDialog == null) {
                    mAreaDialog = new AreaDialog(AddressOperateActivity.this);
                    mAreaDialog.setOnAddressSelectedListener(AddressOperateActivity.this);
                }
                mAreaDialog.show();
            }
        });
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addAddress(boolean isModify) {
        // The user id and token are read at save time. Utils.loginTimeOut decides from them
        // whether to proceed; when it returns true, no request is sent.
        mUid = FreeSheep.getInstance().getUserId_2();
        mToken = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(mUid, mToken, AddressOperateActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                if (isModify) {
                    // Only edits carry "aid", the server id of the address being changed; adds
                    // omit it.
                    json.put("aid", mModifyBean.getId());
                }
                json.put("uid", mUid);
                json.put("token", mToken);
                json.put("recipients", mName);
                json.put("mobile", mPhone);
                json.put("province", mProvince);
                json.put("city", mCity);
                json.put("county", mCountry);
                json.put("detail", mAddress);
                json.put("zipcode", mZipCode);
                // The default flag is sent as the string "1" or "0", not as a boolean.
                json.put("isDefault", mDefaultCb.isChecked() ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOperaAddress.addAddress(json, isModify);
        }
    }

    /**
     * 验证地址
     */
    private boolean verify() {
        // The checks run left to right and stop at the first failure, so the user sees one toast
        // at a time. Each check that runs also copies its field into the matching member, which is
        // why verify must come before addAddress.
        return verifyName() && verifyPhone() && verifyArea() && verifyAddress() && verifyZipCode();
    }

    private boolean verifyArea() {
        // Only the displayed area text is tested here, not the province, city and county members
        // behind it.
        String area = mAreaEt.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            String error = getString(R.string.address_operate_area_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            // The error text is wrapped in a red font tag and parsed with Html.fromHtml, so
            // setError shows it in red on the field in addition to the toast.
            mAreaEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyZipCode() {
        // The zip code is optional: it is trimmed and stored, and an empty value passes.
        mZipCode = mZipCodeEt.getText().toString().trim();
        return true;
    }

    private boolean verifyCountry() {
        mCountry = mCountryEt.getText().toString().trim();
        if (TextUtils.isEmpty(mCountry)) {
            String error = getString(R.string.address_operate_country_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mCountryEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyCity() {
        mCity = mCityEt.getText().toString().trim();
        if (TextUtils.isEmpty(mCity)) {
            String error = getString(R.string.address_operate_city_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mCityEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyProvince() {
        mProvince = mProvinceEt.getText().toString().trim();
        if (TextUtils.isEmpty(mProvince)) {
            String error = getString(R.string.address_operate_province_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mProvinceEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyAddress() {
        // Unlike the area and zip code, this text is not trimmed, so input made only of spaces
        // counts as non-empty and is sent as typed.
        mAddress = mAddressEt.getText().toString();
        if (TextUtils.isEmpty(mAddress)) {
            String error = getString(R.string.address_operate_address_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mAddressEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyPhone() {
        mPhone = mPhoneEt.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            String error = getString(R.string.address_operate_phone_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        } else if (mPhone.length() != 11) {
            String error = getString(R.string.address_operate_phone_error);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }

    private boolean verifyName() {
        mName = mNameEt.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            String error = getString(R.string.address_operate_name_null);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
            mNameEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            return false;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press cancels any pending add or edit request by its tag, then passes the key on
        // to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mOperaAddress.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared loading dialog and cancels any in-flight add or edit request tagged by
        // OperateAddress.
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (mOperaAddress != null) {
            mOperaAddress.cancel();
        }
    }

    @Override
    public void addSuccess() {
        // In the order flow, the marker bundle is passed back, and FLAG_ACTIVITY_REORDER_TO_FRONT
        // brings an existing order screen forward instead of stacking a new one. Otherwise the
        // address list is brought forward the same way.
        if ("bundleKeyAddAddressKey".equals(mPageFlag)) {
            Bundle bundle = new Bundle();
            bundle.putString("bundleKeyAddAddressKey", "bundleKeyAddAddressKey");
            StartActivityUtils.startActivity(AddressOperateActivity.this, ProductsOrderActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            StartActivityUtils.startActivity(AddressOperateActivity.this, AddressActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        finish();
    }

    @Override
    public void onAddressSelected(Area province, Area city, Area county) {
        if (mAreaDialog != null) {
            mAreaDialog.dismiss();
        }
        // The pattern "\\s*" strips every whitespace character from each name before they are
        // joined with dashes into the area box, e.g. " Foo Bar " becomes "FooBar".
        mProvince = province.getName().replaceAll("\\s*", "");
        mCity = city.getName().replaceAll("\\s*", "");
        mCountry = county.getName().replaceAll("\\s*", "");
        mAreaEt.setText(mProvince + "-" + mCity + "-" + mCountry);
    }
}
