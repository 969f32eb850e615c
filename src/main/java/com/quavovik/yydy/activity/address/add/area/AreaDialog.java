/*
 * A three-step region picker: one list shows the provinces, then the chosen province's cities,
 * then that city's counties. A row of three tabs shows the choices made so far. The nested data is
 * read once from assets into a JSONArray. mLevelAreas keeps the list for each level and mSelected
 * the pick at each level, with mLevel pointing at the level shown. Picking a county passes all
 * three picks to the listener, and the listener is responsible for closing the dialog.
 */
package com.quavovik.yydy.activity.address.add.area;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能描述：省 → 市 → 区县 三级选择弹框。地区数据来自 assets/area.json，
 * 每个地区为 {"code","name","children"}，区县没有 children
 */
public class AreaDialog extends BaseDialog {
    private static final String AREA_FILE = "area.json";
    /**
     * Level indices run 0 to 2; level 1 (city) has no constant of its own.
     */
    private static final int PROVINCE = 0;
    private static final int COUNTY = 2;

    private Dialog mDialog;
    private OnAddressSelectedListener mListener;
    /**
     * Loaded on the first show() and kept afterwards. An empty array from a failed read is also
     * kept, so the file is not read again for this dialog object.
     */
    private JSONArray mProvinces;
    // 每一级正在显示的地区列表，以及每一级选中的地区
    private JSONArray[] mLevelAreas = new JSONArray[3];
    private Area[] mSelected = new Area[3];
    /**
     * Selects the mLevelAreas entry that the adapter and item clicks read, so it must change only
     * through showLevel().
     */
    private int mLevel;
    private TextView[] mTabs;
    private AreaAdapter mAdapter;

    public AreaDialog(Context context) {
        super(context);
        // The dialog object is created once; each show() gives it fresh content.
        mDialog = initBuilder();
    }

    /**
     * 显示弹框，每次都从省份开始选
     */
    public void show() {
        // Setting the layout on every show() creates new views, which is why the tabs, adapter and
        // listeners are all bound again below.
        mDialog.setContentView(R.layout.dialog_area_layout);
        mTabs = new TextView[]{(TextView) mDialog.findViewById(R.id.area_dialog_province_tv),
                (TextView) mDialog.findViewById(R.id.area_dialog_city_tv),
                (TextView) mDialog.findViewById(R.id.area_dialog_county_tv)};
        ListView listView = (ListView) mDialog.findViewById(R.id.area_dialog_list_view);
        mAdapter = new AreaAdapter();
        listView.setAdapter(mAdapter);

        if (mProvinces == null) {
            mProvinces = loadAreas();
        }
        mLevelAreas[PROVINCE] = mProvinces;
        showLevel(PROVINCE);

        // 点已选的省或市，回到那一级重新选
        for (int i = 0; i < mTabs.length; i++) {
            // A final copy of the loop index, so each tab's listener keeps its own level.
            final int level = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only earlier levels can be reopened. Deeper picks stay in mSelected but are
                    // hidden, and they are replaced when the user picks again.
                    if (level < mLevel) {
                        showLevel(level);
                    }
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the list of the level currently shown; a position without a JSON
                // object is ignored.
                JSONObject item = mLevelAreas[mLevel].optJSONObject(position);
                if (item == null) {
                    return;
                }
                mSelected[mLevel] = new Area(item.optString("code"), item.optString("name"));
                if (mLevel < COUNTY) {
                    JSONArray children = item.optJSONArray("children");
                    // A region with no children gets an empty list, so the next level shows no
                    // rows and cannot be finished.
                    mLevelAreas[mLevel + 1] = children == null ? new JSONArray() : children;
                    showLevel(mLevel + 1);
                } else if (mListener != null) {
                    // 区县选好了，由监听方关闭弹框
                    mListener.onAddressSelected(mSelected[0], mSelected[1], mSelected[2]);
                }
            }
        });

        mDialog.findViewById(R.id.area_dialog_bg_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background area dismisses without calling the listener.
                dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * 显示某一级的地区：前面几级显示已选的名称，当前级显示“请选择”，后面的隐藏
     */
    private void showLevel(int level) {
        // Example: level 1 shows the chosen province name in dark gray, "please select" in green
        // on the city tab, and hides the county tab.
        mLevel = level;
        for (int i = 0; i < mTabs.length; i++) {
            if (i < level) {
                mTabs[i].setVisibility(View.VISIBLE);
                // mSelected[i] is set for every i below level, since a level is only reached by
                // picking an item at each level above it.
                mTabs[i].setText(mSelected[i].getName());
                mTabs[i].setTextColor(Color.parseColor("#333333"));
            } else if (i == level) {
                mTabs[i].setVisibility(View.VISIBLE);
                mTabs[i].setText(R.string.area_dialog_select);
                mTabs[i].setTextColor(Color.parseColor("#4CAF50"));
            } else {
                mTabs[i].setVisibility(View.GONE);
            }
        }
        // The adapter reads mLevelAreas[mLevel] on every call, so changing mLevel and notifying is
        // enough to switch lists.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 读取地区数据，读不到时为空列表
     */
    private JSONArray loadAreas() {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = mContext.getAssets().open(AREA_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the file in 4096-byte chunks until read returns -1, then decodes the bytes
            // once as UTF-8.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A missing or malformed file gives an empty province list, so the dialog opens with
            // no rows.
            return new JSONArray();
        }
    }

    /**
     * 设置选好地区的监听
     */
    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }

        // Also cancels mBuilder from BaseDialog when it is set.
        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }

    /**
     * 当前一级的地区名称列表
     */
    private class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            JSONArray areas = mLevelAreas[mLevel];
            // A level with no list yet counts as zero rows.
            return areas == null ? 0 : areas.length();
        }

        @Override
        public Object getItem(int position) {
            return mLevelAreas[mLevel].optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of item_area_layout must be a TextView, because the reused row is cast
                // to TextView directly.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area_layout, parent, false);
            }
            ((TextView) convertView).setText(mLevelAreas[mLevel].optJSONObject(position).optString("name"));
            return convertView;
        }
    }
}
