/*
 * Shows a sheep's trail for one chosen day on an AMap map. create reads the sheep and claim type
 * from the intent, builds a HistoryLocation requester that reports back to this activity, and
 * builds a SetFootprintData helper. initView gives that helper the map, so create must have run
 * first. initView then seeds the year, month and day pickers with today and requests the trail.
 * Tapping the date text slides up a picker panel, and confirming it stores the picked date in
 * mDate and requests again. Returned points pass through getHistorySuccess to the helper, and the
 * map view gets the activity's lifecycle calls forwarded.
 */
package com.quavovik.yydy.activity.historyLocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.bean.HistoryLocationBean;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.PickerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLocationActivity extends BaseCompatNoTitleActivity implements HistoryLocation.OnGetHistoryListener {
    /**
     * Intent extra key for a Serializable SheepInfoBean; create casts it, and getData reads its
     * device id and sheep id.
     */
    public static final String HISTORY_SHEEP_TAG = "heistory_sheep";
    private TextView mTitle;
    private MaterialRippleLayout mBackLayout;
    private MapView mMapView;
    private UiSettings mSetting;
    private AMap mAMap;
    private LinearLayout mDateOutLayout, mDateLayout;
    private View mCloseView;
    private TextView mCancelTv, mMakeSureTv, mDateTv;
    private PickerView mYearView, mMonthView, mDayView;
    private SheepInfoBean mSheep;
    private List<String> mYearList, mMonthList, mDayList;
    /**
     * mYear, mMonth and mDay follow the pickers as they move. The mSelect fields and mDate change
     * only on confirm, and mDate stays null until the first confirm.
     */
    private String mYear, mMonth, mDay, mSelectYear, mSelectMonth, mSelectDay, mDate;
    private HistoryLocation mHistory;
    private DialogLoadingDialog mLoading;
    private int mClaimType;
    private SetFootprintData mFootprintSet;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_history_location);
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing adds the translucent status flag and keeps whatever window flags were already
        // set.
        winParams.flags |= bits;
        window.setAttributes(winParams);
        mSheep = (SheepInfoBean) getIntent().getSerializableExtra(HISTORY_SHEEP_TAG);
        // The value is -1 when the extra is absent.
        mClaimType=getIntent().getIntExtra("bundleKeyClaimTypeKey",-1);
        mLoading = new DialogLoadingDialog(this);
        // The dialog is shared: HistoryLocation shows it on each request and dismisses it on
        // success or error.
        mHistory = new HistoryLocation(mLoading,mClaimType);
        mHistory.setOnGetHistoryListener(this);
        mFootprintSet = new SetFootprintData(this, this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mMapView = (MapView) findViewById(R.id.history_location_map_view);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBackLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mDateOutLayout = (LinearLayout) findViewById(R.id.history_location_date_out_layout);
        mCloseView = findViewById(R.id.history_location_date_bg_view);
        mDateLayout = (LinearLayout) findViewById(R.id.history_location_date_layout);
        mCancelTv = (TextView) findViewById(R.id.history_location_cancel_tv);
        mMakeSureTv = (TextView) findViewById(R.id.history_location_make_sure_tv);
        mYearView = (PickerView) findViewById(R.id.history_location_year_picker);
        mMonthView = (PickerView) findViewById(R.id.history_location_month_picker);
        mDayView = (PickerView) findViewById(R.id.history_location_day_picker);
        mDateTv = (TextView) findViewById(R.id.tv_history_location_time);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        // The map is handed to the helper before getData runs below, so it is in place by the time
        // trajectory results arrive.
        mFootprintSet.setAMap(mAMap);
        mSetting = mAMap.getUiSettings();
        //不显示zoom控件
        mSetting.setZoomControlsEnabled(false);
        /** 指北针在地图中显示 */
        mSetting.setCompassEnabled(true);

        mTitle.setText("轨迹");
        // The label shows today, but mDate is still null, so the first request goes out with no
        // date field.
        mDateTv.setText(DateUtils.getNowSomeDate("yyyy年MM月dd日"));
        mYearList = DateUtils.getYearList();
        mMonthList = DateUtils.getMonthList();
        // Year and month must be set before day, because setDay builds its list from mYear and
        // mMonth.
        setYear(DateUtils.getYear());
        setMonth(DateUtils.getMonth());
        setDay(DateUtils.getDay());
        getData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateLayout();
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
                mSelectYear = mYear;
                mSelectMonth = mMonth;
                mSelectDay = mDay;
                // Picker strings are joined as they are, with no padding: for example "2023", "5"
                // and "9" give "2023-5-9".
                mDate = mYear + "-" + mMonth + "-" + mDay;
                mDateTv.setText(mYear + "年" + mMonth + "月" + mDay + "日");
                // The request is asynchronous, so the panel closes at once while the dialog shows
                // loading.
                getData();
                hintLayout();
            }
        });
        mYearView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mYear = text;
                // Passing null keeps the current mDay, and setDay then rebuilds the day list for
                // the new year or month and clamps the day to it.
                setDay(null);
            }
        });
        mMonthView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mMonth = text;
                setDay(null);
            }
        });
        mDayView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picking a day only updates the field; nothing is sent until confirm.
                mDay = text;
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout();
            }
        });
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void hintLayout() {
        // The panel becomes GONE rather than INVISIBLE, so the GONE check in showDateLayout lets
        // it open again.
        if (mDateOutLayout.getVisibility() == View.VISIBLE) {
            mDateOutLayout.setVisibility(View.GONE);
        }
    }

    private void showDateLayout() {
        if (mDateOutLayout.getVisibility() == View.GONE) {
            // INVISIBLE still takes part in layout while GONE does not, so the measured height
            // read in the posted runnable is the real height rather than 0.
            mDateOutLayout.setVisibility(View.INVISIBLE);
            mDateOutLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDateOutLayout.setVisibility(View.VISIBLE);
                    // slide in from below once the layout has been measured
                    TranslateAnimation translateAnim = new TranslateAnimation(
                            0, 0, mDateOutLayout.getMeasuredHeight(), 0);
                    // The panel starts one full height below its place and slides up over 600 ms.
                    translateAnim.setDuration(600);
                    mDateOutLayout.startAnimation(translateAnim);
                }
            });

        }
    }

    /**
     * A null or empty newDay keeps mDay. An empty mDay falls back to index 13 of the list.
     * Otherwise the parsed day picks index day-1 if it fits, the last entry if it is too large,
     * and index 12 if it is not a positive number.
     */
    private void setDay(String newDay) {
        if (!TextUtils.isEmpty(newDay)) {
            mDay = newDay;
        }
        if (TextUtils.isEmpty(mDay)) {
            mDayList = DateUtils.getDayList(mYear, mMonth);
            mDayView.setData(mDayList, 13);
            mDay = mDayList.get(13);
        } else {
            mDayList = DateUtils.getDayList(mYear, mMonth);
            int day = 0;
            try {
                day = Integer.parseInt(mDay);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For example, with mDay "31" and a 30-entry list, 30 is not below 30, so the else
            // branch picks index 29 and mDay becomes that entry.
            if (day > 0 && (day - 1) < mDayList.size()) {
                mDayView.setData(mDayList, 12);
                mDayView.setSelected(day - 1);
                mDay = mDayList.get(day - 1);
            } else {
                if (day > 0) {
                    mDayView.setData(mDayList, 12);
                    mDayView.setSelected(mDayList.size() - 1);
                    mDay = mDayList.get(mDayList.size() - 1);
                } else {
                    mDayView.setData(mDayList, 12);
                    mDay = mDayList.get(12);
                }
            }
        }
    }

    /**
     * The parsed month picks index month-1 when it is below the list size, the last entry when it
     * is at or above the size, and index 6 when it is 0 or unparsable. With a 12-entry list, month
     * "12" takes the second branch and gets index 11, the same index month-1 would give.
     */
    private void setMonth(String newMonth) {
        if (!TextUtils.isEmpty(newMonth)) {
            mMonth = newMonth;
        }
        if (TextUtils.isEmpty(mMonth)) {
            mMonthView.setData(mMonthList, 6);
            mMonth = mMonthList.get(6);
        } else {
            mMonthList = DateUtils.getMonthList();
            int month = 0;
            try {
                month = Integer.parseInt(mMonth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (month > 0 && month < mMonthList.size()) {
                mMonthView.setData(mMonthList, 6);
                mMonthView.setData(mMonthList, month - 1);
                mMonth = mMonthList.get(month - 1);
            } else if (month > 0 && month >= mMonthList.size()) {
                mMonthView.setData(mMonthList, 6);
                mMonthView.setData(mMonthList, mMonthList.size() - 1);
                mMonth = mMonthList.get(mMonthList.size() - 1);
            } else {
                mMonthView.setData(mMonthList, 6);
                mMonth = mMonthList.get(6);
            }
        }
    }

    /**
     * The year maps to a list index as year - 2000; for example, "2018" gives position 18. A year
     * past the end of the list, or one that cannot be parsed, falls back to the last entry, as
     * does an empty mYear.
     */
    private void setYear(String newYear) {
        if (!TextUtils.isEmpty(newYear)) {
            mYear = newYear;
        }
        if (TextUtils.isEmpty(mYear)) {
            mYearView.setData(mYearList, mYearList.size() / 2);
            mYearView.setData(mYearList, mYearList.size() - 1);
            mYear = mYearList.get(mYearList.size() - 1);
        } else {
            mYearList = DateUtils.getYearList();
            int year = 0;
            try {
                year = Integer.parseInt(mYear);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (year > 0 && (year - 2000) < mYearList.size()) {
                int position = year - 2000;
                // Each branch calls setData twice, and the second call's position is the one that
                // matches the value stored in mYear.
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
     * Builds the request body from the stored user id and token plus the sheep's ids. Nothing is
     * sent when Utils.loginTimeOut returns true.
     */
    private void getData() {
        String userId = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(userId, token, HistoryLocationActivity.this)) {
            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("user_id", userId);
                dataObj.put("token", token);
                // The empty-string prefix sends both ids as JSON strings whatever their Java type.
                dataObj.put("device_id", "" + mSheep.getDeviceId());
                dataObj.put("sheep_id", "" + mSheep.getId());
                // The date is added only once a date has been confirmed, so requests before that
                // carry no date.
                if (mDate != null && !mDate.equals("")) {
                    dataObj.put("date", mDate);
                }

            } catch (JSONException e) {
                // A JSONException is only printed, and the request is still sent with whatever
                // fields were added before it.
                e.printStackTrace();
            }
            mHistory.sendRequest(dataObj);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AMap view does not follow the activity lifecycle by itself, so resume, pause, save
        // and destroy are each forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mFootprintSet.stop();
        if(mHistory!=null) {
            // Cancelling by tag means Volley will not deliver a pending trajectory response after
            // the activity is gone.
            mHistory.cancel();
        }
    }

    @Override
    public void getHistorySuccess(List<HistoryLocationBean> list) {
        // The list can be empty when the server returned no history for that day.
        mFootprintSet.setFootprint(list);
    }
}
