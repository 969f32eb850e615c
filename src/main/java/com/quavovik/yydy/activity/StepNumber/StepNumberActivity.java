/*
 * Shows a sheep's step count for a chosen day. create reads the claim type and SheepInfoBean from
 * the intent and wires a StepNumber whose results come back to getStepSuccess. initView fills the
 * arc view, the week grid and the year/month/day pickers, then requests today's data. A day can
 * then be picked from the grid, or from the picker panel, whose confirm button joins the wheel
 * values into a query date. Every request goes through getData, which checks login first. mYear,
 * mMonth and mDay hold the wheel state, and setDay runs again whenever the year or month changes
 * so the day list fits.
 */
package com.quavovik.yydy.activity.StepNumber;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.adapter.StepDateSetAdapter;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.PickerView;
import com.quavovik.yydy.views.StepArcView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步数统计
 */

public class StepNumberActivity extends BaseCompatNoTitleActivity implements StepNumber.OnGetStepListener {

    private MaterialRippleLayout mBack;
    private TextView mTitle;
    private TextView mTimeTv;
    private LinearLayout mStepDate;
    private TextView mMonthStepTv;
    private RecyclerView mDateSetting;
    private StepDateSetAdapter mDateAdapter;
    private StepArcView mStepView;
    private TextView mDateTv;

    private PickerView mYearView;
    private PickerView mMonthView;
    private PickerView mDayView;

    private LinearLayout mDateOutLayout;
    private TextView mCancelTv;
    private TextView mMakeSureTv;

    private String mSelectYear;
    private String mSelectMonth;
    private String mSelectDay;

    private String mYear;
    private String mMonth;
    private String mDay;
    private String mDate;//外壳布局滚轮性转换的时候组合的查询时间

    private List<String> mYearList;
    private List<String> mMonthList;
    private List<String> mDayList;

    private DialogLoadingDialog mLoading;
    private StepNumber mStepNumber;

    public static final String STEP_SHEEP_TAG = "heistory_sheep";

    private SheepInfoBean mSheep;//数据
    private int mClaimType;


    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_step_number);
        Window window = this.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // ORs in the translucent-status flag so the window's other flags are kept.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        //读数据
        mClaimType = getIntent().getIntExtra("bundleKeyClaimTypeKey", -1);
        // getData reads this bean's id as sheep_id, so the intent must carry it.
        mSheep = (SheepInfoBean) getIntent().getSerializableExtra(STEP_SHEEP_TAG);
        mLoading = new DialogLoadingDialog(this);

        // mLoading is created first because StepNumber shows it on every request.
        mStepNumber = new StepNumber(mLoading, mClaimType);
        mStepNumber.setOnStepListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mYearView = (PickerView) findViewById(R.id.history_location_year_picker);
        mMonthView = (PickerView) findViewById(R.id.history_location_month_picker);
        mDayView = (PickerView) findViewById(R.id.history_location_day_picker);
        mTimeTv = (TextView) findViewById(R.id.tv_history_location_time);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mTitle.setText(R.string.step_number_title_text);
        mDateTv = (TextView) findViewById(R.id.tv_step_number_date);
        mStepView = (StepArcView) findViewById(R.id.st_step);
        mDateSetting = (RecyclerView) findViewById(R.id.rv_week_setting);
        mMonthStepTv = (TextView) findViewById(R.id.tv_month_total_step);
        mStepDate = (LinearLayout) findViewById(R.id.ll_step_date);
        mDateOutLayout = (LinearLayout) findViewById(R.id.step_number_date_out_layout);
        mCancelTv = (TextView) findViewById(R.id.step_number_cancel_tv);
        mMakeSureTv = (TextView) findViewById(R.id.step_number_make_sure_tv);
        mYearView = (PickerView) findViewById(R.id.step_number_year_picker);
        mMonthView = (PickerView) findViewById(R.id.step_number_month_picker);
        mDayView = (PickerView) findViewById(R.id.step_number_day_picker);

        // The header starts as today in month-day form followed by the weekday name.
        mDateTv.setText(DateUtils.getNowSomeDate("MM月dd日 EEEE"));

        // Four-column grid seeded with the current date, then scrolled to the adapter's selected
        // position so that day is visible.
        mDateSetting.setLayoutManager(new GridLayoutManager(this, 4));
        mDateAdapter = new StepDateSetAdapter(this);
        mDateSetting.setAdapter(mDateAdapter);
        mDateAdapter.setData(new Date());
        mDateSetting.scrollToPosition(mDateAdapter.getSelectedPosition());

        mYearList = DateUtils.getYearList();
        mMonthList = DateUtils.getMonthList();
        // The order matters: setDay reads mYear and mMonth, so year and month must be set before
        // it.
        setYear(DateUtils.getYear());
        setMonth(DateUtils.getMonth());
        setDay(DateUtils.getDay());

        // First request, for today in yyyy-MM-dd form.
        getData(DateUtils.getNowSomeDate("yyyy-MM-dd"));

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

        // Tapping a grid day requests that day and shows the full date with its weekday.
        mDateAdapter.setOnItemClickListener(new StepDateSetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Date date) {
                String date1 = DateUtils.date2String(date, "yyyy-MM-dd");
                getData(date1);
                mDateTv.setText(DateUtils.date2String(date, "yyyy-MM-dd EEEE"));
            }
        });
        mStepDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateOutLayout.setVisibility(View.VISIBLE);
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout();
            }
        });

        mMakeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies the wheel values into the selection fields and joins year, month
                // and day with dashes to build the query date.
                mSelectYear = mYear;
                mSelectMonth = mMonth;
                mSelectDay = mDay;
                mDate = mYear + "-" + mMonth + "-" + mDay;
                // This path shows only month and day in the header, unlike the grid path.
                mDateTv.setText(mMonth + "月" + mDay + "日");
                getData(mDate);
                hintLayout();
            }
        });

        // Changing the year or month calls setDay(null). This keeps mDay but rebuilds the day list
        // for the new month, and setDay falls back to the last entry when the old day no longer
        // fits.
        mYearView.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                mYear = text;
                setDay(null);
            }
        });

        mMonthView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // 月
                mMonth = text;
                setDay(null);
            }
        });

        mDayView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The day wheel only updates mDay; nothing is rebuilt or requested until confirm.
                mDay = text;
            }
        });
    }

    @Override
    public void getStepSuccess(String step, String month) {
        mStepView.setCurrentCount(Integer.parseInt(month), Integer.parseInt(step));
        mMonthStepTv.setText(month);
    }


    /**
     * Sends nothing when loginTimeOut returns true. Otherwise it posts user_id, token, sheep_id
     * and date.
     */
    public void getData(String date) {
        String userId = FreeSheep.getInstance().getUserId_2();

        String token = FreeSheep.getInstance().getToken();

        boolean isTimeOut = Utils.loginTimeOut(userId, token, this);
        if (!isTimeOut) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", userId);
                object.put("token", token);
                // The sheep id is turned into a string by concatenating it with "".
                object.put("sheep_id", mSheep.getId() + "");
                object.put("date", date);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mStepNumber.sendRequest(object);

        }
    }

    // 设置滚轮天
    private void setDay(String day) {
        // A non-empty argument replaces mDay. A null argument keeps the current value and only
        // rebuilds the list.
        if (!TextUtils.isEmpty(day)) {
            mDay = day;
        }

        // With no day yet, the wheel opens on index 13 and mDay takes that entry, the fourteenth
        // in the list.
        if (TextUtils.isEmpty(mDay)) {
            mDayList = DateUtils.getDayList(mYear,
                    mMonth);
            mDayView.setData(mDayList, 13);
            mDay = mDayList.get(13);
        } else {
            mDayList = DateUtils.getDayList(mYear,
                    mMonth);
            // ip stays 0 when mDay is not a number, which leads to the last branch below.
            int ip = 0;
            try {
                ip = Integer.parseInt(mDay);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A day in range maps to index ip - 1, so day "5" selects index 4. A day past the end
            // of the list picks the last entry. Otherwise index 12 is used.
            if (ip > 0 && ip - 1 < mDayList.size()) {
                mDayView.setData(mDayList, 12);
                mDayView.setSelected(ip - 1);
                mDay = mDayList.get(ip - 1);
            } else if (ip > 0) {
                mDayView.setData(mDayList, 12);
                mDayView.setSelected(mDayList.size() - 1);
                mDay = mDayList.get(mDayList.size() - 1);
            } else {
                mDayView.setData(mDayList, 12);
                mDay = mDayList.get(12);
            }
        }
    }

    // 设置滚轮月
    private void setMonth(String month) {
        // Works like setDay for months. A non-empty argument replaces mMonth, and with no month
        // the wheel opens on index 6.
        if (!TextUtils.isEmpty(month)) {
            mMonth = month;
        }
        if (TextUtils.isEmpty(mMonth)) {
            mMonthView.setData(mMonthList, 6);
            mMonth = mMonthList.get(6);
        } else {
            mMonthList = DateUtils.getMonthList();
            int ip = 0;
            try {
                ip = Integer.parseInt(mMonth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // ip from 1 to size - 1 maps to index ip - 1. If the list held 12 entries, month 12
            // would fail ip < 12 and take the last-entry branch, landing on index 11.
            if (ip > 0 && ip < mMonthList.size()) {
                mMonthView.setData(mMonthList, 6);
                // The second setData call is the one that sets the shown position.
                mMonthView.setData(mMonthList, ip - 1);
                mMonth = mMonthList.get(ip - 1);
            } else if (ip > 0 && ip >= mMonthList.size()) {
                mMonthView.setData(mMonthList, 6);
                mMonthView.setData(mMonthList, mMonthList.size() - 1);
                mMonth = mMonthList.get(mMonthList.size() - 1);
            } else {
                mMonthView.setData(mMonthList, 6);
                mMonth = mMonthList.get(6);
            }
        }
    }

    // 设置滚轮年
    private void setYear(String year) {
        // Works like setMonth for years, but the position is ip - 2000, so a year of 2000 + n maps
        // to index n.
        if (!TextUtils.isEmpty(year)) {
            mYear = year;
        }
        if (TextUtils.isEmpty(mYear)) {
            mYearView.setData(mYearList, mYearList.size() / 2);
            mYearView.setData(mYearList, mYearList.size() - 1);
            mYear = mYearList.get(mYearList.size() - 1);
        } else {
            mYearList = DateUtils.getYearList();
            int ip = 0;
            try {
                ip = Integer.parseInt(mYear);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A year whose index reaches past the list, or a year that does not parse, selects the
            // last entry.
            if (ip > 0 && ip - 2000 < mYearList.size()) {
                int position = ip - 2000;
                mYearView.setData(mYearList, mYearList.size() / 2);
                mYearView.setData(mYearList, position);
                mYear = mYearList.get(position);
            } else {
                mYearView.setData(mYearList, mYearList.size() / 2);
                mYearView.setData(mYearList, mYearList.size() - 1);
                mYear = mYearList.get(mYearList.size() - 1);
            }
        }
    }

    /**
     * Hides the date panel only when it is visible; otherwise it does nothing.
     */
    private void hintLayout() {
        if (mDateOutLayout.getVisibility() == View.VISIBLE) {
            mDateOutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels pending step requests so no callback reaches the views of this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStepNumber != null)
            mStepNumber.cancel();
    }

}
