/*
 * Draws a device's stored location history on an AMap map and then replays it point by point.
 * setAMap must be called before any drawing. setFootprint takes the list, draws the whole route
 * and hands off to startPrint, which schedules a one-shot MyTimerTask on a fresh Timer. The task
 * walks the same list on the Timer's thread, posts each marker, segment and camera move to the UI
 * thread through the activity, and sleeps one second between points. At each point the task checks
 * the shared myTimerTask and isBack fields, so stop, a new replay or cancel can end it early.
 */
package com.quavovik.yydy.activity.historyLocation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.HistoryLocationBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.LocationUtils;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class SetFootprintData {
    /**
     * Used to post map work from the timer thread onto the UI thread.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Must be set through setAMap before setFootprint or a replay runs; every drawing call goes
     * through it.
     */
    private AMap mAMap;
    /**
     * The track is shared by the static drawing and the replay. setFootprint stores it even when
     * it is null or empty, so a later startPrint reports that there is no data.
     */
    private List<HistoryLocationBean> mInfoList;
    /**
     * Written by the timer thread and read by cancel(), which tells its caller whether a replay
     * was in progress.
     */
    private boolean isPlay = false; // 轨迹是否正在播放
    private DialogLoadingDialog mLoading;
    private boolean isCancel = false;
    /**
     * Set by cancel(). The running task checks it before each point, redraws the full track and
     * then clears it.
     */
    private boolean isBack = false;
    private Timer mTimer;
    /**
     * Holds the one task allowed to keep running. It is volatile so the timer thread sees stop()
     * or a new replay replace it, and an older task then exits at its next point.
     */
    private volatile MyTimerTask myTimerTask;
    private TextView mReplayTv;

    public SetFootprintData(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
        mLoading = new DialogLoadingDialog(context);
    }

    private void replayFootprint() {
        // Clears everything drawn so far, including the static route that setFootprint just added,
        // so the replay builds the track from nothing.
        mAMap.clear();
        stop();
        // Timer.cancel does not halt a task that is already running, so stop() also drops
        // myTimerTask and the old task ends itself. A fresh Timer is needed because a cancelled
        // Timer cannot schedule again.
        mTimer = new Timer();
        myTimerTask = new MyTimerTask();
        // A delay of 0 runs the task once, straight away, on the Timer's own background thread.
        mTimer.schedule(myTimerTask, 0);
    }

    /**
     * With no track, shows a toast and re-enables the replay view (when one is set) so it can be
     * pressed again; otherwise restarts the replay.
     */
    public void startPrint() {
        if (mInfoList == null || mInfoList.size() == 0) {
            ToastUtils.makeText(mContext, mContext.getString(R.string.footprint_no_data), Toast.LENGTH_LONG).show();
            if (mReplayTv != null) {
                mReplayTv.setEnabled(true);
            }
            return;
        }
        replayFootprint();
    }

    /**
     * 停止回放（重新回放或离开页面时）
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Nulling the task is what ends a run in progress, because the task compares itself with
        // this field before each point.
        myTimerTask = null;
    }

    /**
     * Asks a running replay to end by setting isBack, and returns isPlay. True means a replay was
     * running and will redraw the full track at its next point.
     */
    public boolean cancel() {
        isBack = true;
        return isPlay;
    }

    /**
     * 显示历史轨迹
     */
    public void setFootprint(List<HistoryLocationBean> infoList) {
        mInfoList = infoList;
        // The list is stored before this check, but a null or empty list leaves the map as it is.
        if (infoList == null || infoList.size() < 1) {
            return;
        }
        mAMap.clear();
        List<LatLng> points = new ArrayList<LatLng>();
        LatLng startPoint = null;
        LatLng endPoint = null;
        List<LatLng> lineList = new ArrayList<LatLng>();
        for (int i = 0; i < infoList.size(); i++) {
            HistoryLocationBean bean = infoList.get(i);
            String latitudeStr = bean.getDeviceLatitude();
            String longitudeStr = bean.getDeviceLongitude();
            LatLng mark = LocationUtils.convertGps(latitudeStr, longitudeStr, mContext);
            // The first point gets a start marker. A one-point track gets two markers, since index
            // 0 is also the last index.
            if (i == 0) {
                Marker marker = mAMap.addMarker(new MarkerOptions().position(mark)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.step_icon))
                        .draggable(true));
                marker.hideInfoWindow();
            }
            if (i == infoList.size() - 1) {
                mAMap.addMarker(new MarkerOptions().position(mark)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.step_icon))
                        .draggable(true));
            }
            // A single point gives no route. The camera centres on it at zoom 19, tilt 0 and
            // bearing 0, and the method returns before any polyline or replay.
            if (infoList.size() == 1) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        mark, 19, 0, 0));
                changeCamera(cameraUpdate);
                return;
            }
            points.add(mark);
            // The camera bounds below use only the first and last points, not the points between
            // them.
            if (infoList.size() >= 2 && i == 0) {
                startPoint = mark;
            }
            if (infoList.size() >= 2 && i == infoList.size() - 1) {
                endPoint = mark;
            }
            // Adds a smooth-move marker on the segment ending at point i, for i from 1 to size -
            // 3. With 5 points that covers segments 0-1 and 1-2; with 2 or 3 points there are
            // none.
            if (i > 0 && i < infoList.size() - 2) {

                // lineList is reused for every segment and holds just the previous point and the
                // current one.
                lineList.clear();
                lineList.add(points.get(i - 1));
                lineList.add(points.get(i));
                SmoothMoveMarker smoothMarker = new SmoothMoveMarker(mAMap);
                ImageView view = new ImageView(mContext);

                view.setBackgroundResource(R.drawable.back_circle_shape);
                view.setImageResource(R.drawable.step_icon);
                // 设置滑动的图标
                smoothMarker.setDescriptor(BitmapDescriptorFactory.fromView(view));
                LatLng drivePoint = lineList.get(0);
                // The search starts from the segment's own first point, and the list is then
                // trimmed from the index it returns onward.
                Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(lineList,
                        drivePoint);
                lineList.set(pair.first, drivePoint);
                List<LatLng> subList = lineList.subList(pair.first, lineList.size());
                // 设置滑动的轨迹坐标点
                smoothMarker.setPoints(subList);
                // 设置滑动的总时间
                smoothMarker.setTotalDuration(0);
                // 开始滑动
                smoothMarker.startSmoothMove();
            }
        }
        // Both are set whenever the list has two or more points, so the camera fits the first and
        // last points with 50 px padding.
        if (startPoint != null && endPoint != null) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(new LatLng(startPoint.latitude, startPoint.longitude));
            builder.include(new LatLng(endPoint.latitude, endPoint.longitude));
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
        // Draws the whole route as one line of width 20, in the same colour as the replay
        // segments.
        mAMap.addPolyline(new PolylineOptions().addAll(points).width(20).color(Color.rgb(125, 254, 109)));

        // Starts the replay, which clears this static drawing and redraws the route point by
        // point.
        startPrint();

    }

    /**
     * 改变地图位置
     */
    private void changeCamera(CameraUpdate cameraUpdate) {
        // Jumps to the new camera position without animation.
        mAMap.moveCamera(cameraUpdate);
    }

    public void setAMap(AMap aMap) {
        this.mAMap = aMap;
    }

    /**
     * 在后台线程中逐段计时回放轨迹，地图在主线程上绘制.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isCancel) {
                synchronized (SetFootprintData.this) {
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoading.show();
                            }
                        });

                        SetFootprintData.this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set before the loop so that cancel() reports true while points are being drawn.
            isPlay = true;
            LatLng startPoint = null;
            LatLng endPoint = null;
            // list grows by one converted point per step. The posted runnables read it by index;
            // each one is posted after its point was added, so index - 1 and index are both
            // present.
            List<LatLng> list = new ArrayList<LatLng>();
            List<LatLng> tempList = new ArrayList<LatLng>();
            for (int i = 0; i < mInfoList.size(); i++) {
                // Ends this run when stop() or a newer replay has replaced it. The check happens
                // once per point, so exit can take up to one sleep interval.
                if (myTimerTask != this) {
                    isPlay = false;
                    return;
                }
                // After cancel(), redraws the full static track and ends this run. setFootprint in
                // turn calls startPrint, which schedules a new replay.
                if (isBack) {
                    setFootprint(mInfoList);
                    isBack = false;
                    isPlay = false;
                    return;
                }
                if (isCancel) {
                    synchronized (SetFootprintData.this) {
                        SetFootprintData.this.notify();
                    }
                    mLoading.dismiss();
                    isCancel = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return;
                }
                HistoryLocationBean bean = mInfoList.get(i);
                String latitudeStr = bean.getDeviceLatitude();
                String longitudeStr = bean.getDeviceLongitude();
                final LatLng mark = LocationUtils.convertGps(latitudeStr, longitudeStr, mContext);
                list.add(mark);
                if (mInfoList.size() >= 2 && i == 0) {
                    startPoint = mark;
                }
                if (mInfoList.size() >= 2 && i == mInfoList.size() - 1) {
                    endPoint = mark;
                }
                // Copied into a final local so the runnable sees this step's index rather than the
                // changing loop variable.
                final int index = i;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Start and end markers here use a circled icon built from an ImageView,
                        // unlike the plain resource icon in the static drawing.
                        if (index == 0) {
                            ImageView view = new ImageView(mContext);

                            view.setBackgroundResource(R.drawable.back_circle_shape);
                            view.setImageResource(R.drawable.step_icon);
                            Marker marker = mAMap.addMarker(new MarkerOptions()
                                    .position(mark)
                                    .icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
                            marker.hideInfoWindow();
                        }
                        if (index == mInfoList.size() - 1) {
                            ImageView view = new ImageView(mContext);

                            view.setBackgroundResource(R.drawable.back_circle_shape);
                            view.setImageResource(R.drawable.step_icon);
                            mAMap.addMarker(new MarkerOptions().position(mark)
                                    .icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
                        }
                        // Each later point draws the segment from the previous point. The camera
                        // animates to fit both points with 50 px padding, a width-30 line is
                        // added, and a smooth-move marker runs along it.
                        if (index > 0) {
                            LatLng p1 = list.get(index - 1);// 前一个点坐标
                            LatLng p2 = list.get(index);// 第i个点坐标
                            tempList.clear();
                            tempList.add(p1);
                            tempList.add(p2);
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            builder.include(p1);
                            builder.include(p2);
                            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                            mAMap.addPolyline(new PolylineOptions().addAll(tempList)
                                    .width(30).color(Color.rgb(125, 254, 109)));

                            SmoothMoveMarker smoothMarker = new SmoothMoveMarker(mAMap);
                            ImageView view = new ImageView(mContext);

                            view.setBackgroundResource(R.drawable.back_circle_shape);
                            view.setImageResource(R.drawable.step_icon);
                            // 设置滑动的图标
                            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromView(view));
                            LatLng drivePoint = tempList.get(0);
                            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(
                                    tempList, drivePoint);
                            tempList.set(pair.first, drivePoint);
                            List<LatLng> subList = tempList.subList(pair.first, tempList.size());
                            // 设置滑动的轨迹坐标点
                            smoothMarker.setPoints(subList);
                            // 设置滑动的总时间
                            smoothMarker.setTotalDuration(1);
                            // 开始滑动
                            smoothMarker.startSmoothMove();

                        }
                    }
                });
                try {
                    // The one-second pause per point paces the replay; a 10-point track takes
                    // about 10 seconds before the final camera move.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the last point the camera jumps to fit the first and last points, as the
            // static drawing does.
            if (startPoint != null && endPoint != null) {
                final LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(new LatLng(startPoint.latitude, startPoint.longitude));
                builder.include(new LatLng(endPoint.latitude, endPoint.longitude));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    }
                });
            }
            // Cleared once the whole track has been played.
            isPlay = false;
        }
    }
}
