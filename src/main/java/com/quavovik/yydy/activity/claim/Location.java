/*
 * Draws the sheep list as markers on an AMap map, with one enlarged marker showing the selected
 * sheep's age and the rest small. A tap on another marker moves the selection, and a second tap on
 * the selected one can open the claim dialog. locationAllSheep must run first, because it resets
 * the selection and installs the tap handler; setBigMark redraws the markers after the selection
 * changes. location and onLocationChanged show the device's own position, and claim turns the
 * dialog's callback into a claim request. Each of locationAllSheep, setBigMark and
 * onLocationChanged clears the whole map, so sheep markers and the own-location marker replace
 * each other.
 */
package com.quavovik.yydy.activity.claim;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.ClaimSheepDialog;
import com.quavovik.yydy.utils.BitmapUtils;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public final class Location implements AMapLocationListener, ClaimSheepDialog.ClaimSheepListener {
	/**
	 * Created anew on each location() call and stopped after the first successful fix in
	 * onLocationChanged.
	 */
	public AMapLocationClient mLocationClient;
	private Context mContext;
	private AMap mAMap;
	//声明AMapLocationClientOption对象
	public AMapLocationClientOption mLocationOption = null;
	private View mMarkView;
	/**
	 * Index, into the list last passed to locationAllSheep, of the sheep drawn with the big
	 * marker; reset to 0 on each call.
	 */
	private int mSelectPosition;
	/**
	 * One dialog is reused for every claim tap, and its listener is set to this object just before
	 * each show.
	 */
	private ClaimSheepDialog mDialog;
	private ItemClickListener mListener;

	public Location(AMap aMap, Context context) {
		mAMap = aMap;
		mContext = context;
		mDialog = new ClaimSheepDialog(context);
	}

	/**
	 * claimType below zero hides the status text and arrow on the big marker. Above zero, a second
	 * tap on the selected marker opens the claim dialog. Zero does neither, but the item listener
	 * is still notified.
	 */
	public void locationAllSheep(final List<SheepInfoBean> list, final int claimType) {
		mAMap.clear();
		LatLngBounds.Builder builder = LatLngBounds.builder();
		// Marker positions in list order, kept so a tapped marker can be mapped back to a list
		// index. LatLng equality decides the match, so two sheep at identical coordinates both
		// resolve to the first one.
		final List<LatLng> markList = new ArrayList<>();
		mSelectPosition = 0;
		for (int i = 0; i < list.size(); i++) {
			SheepInfoBean bean = list.get(i);
			String latitude = bean.getDeviceLatitude();
			String longitude = bean.getDeviceLongitude();
			LatLng mark = LocationUtils.convertGps(latitude, longitude, mContext);
			View view;
			// The first sheep starts as the selected one, matching mSelectPosition = 0.
			if (i == 0) {
				view = View.inflate(mContext, R.layout.home_page_big_location_layout, null);
				TextView statusTv = (TextView) view.findViewById(R.id.big_location_status_tv);
				ImageView nextImg = (ImageView) view.findViewById(R.id.big_location_next_img);
				if (claimType < 0) {
					statusTv.setVisibility(View.GONE);
					nextImg.setVisibility(View.GONE);
				}
				String birth = bean.getBirthDay();
				String age = DateUtils.getAgeTime(birth);
				TextView ageTv = (TextView) view.findViewById(R.id.big_location_age_tv);
				ageTv.setText(age + "小羊");
			} else {
				view = View.inflate(mContext, R.layout.home_page_smal_location_layout, null);
			}
			// Anchor 0.5, 0.8 places the point near the bottom centre of the icon.
			mAMap.addMarker(new MarkerOptions().position(mark).anchor(0.5f, 0.8f)
					.icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
			builder.include(mark);
			markList.add(mark);
		}
		// First fits all markers into view with 50 px padding, then forces zoom level 9 around
		// that centre, so the fit only decides where the camera points.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(9));
		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				int position = markList.indexOf(marker.getPosition());
				// A dragged marker or the own-location marker is no sheep's.
				if (position < 0) {
					return false;
				}
				// A tap on the marker that is already big confirms it: the dialog opens for
				// claimable types and the listener is told either way. A tap on another marker
				// only moves the selection. Example: with selection 0, a tap on sheep 2 redraws
				// with sheep 2 big; a second tap on sheep 2 opens the dialog.
				if (mSelectPosition == position) {
					if (claimType > 0) {
						mDialog.setOnClaimSheepListener(Location.this);
						mDialog.show(list.get(position), claimType);
					}
					if (mListener != null)
						mListener.itemClick(list.get(position), position);
				} else {
					mSelectPosition = position;
					setBigMark(list, position, claimType);
					if (mListener != null)
						mListener.itemClick(list.get(position), position);
				}
				// Returning false lets AMap's default marker click handling run as well.
				return false;
			}
		});
	}

	/**
	 * Rebuilds every marker with the same big/small layouts as locationAllSheep but leaves the
	 * camera where it is, so a selection change does not jump the view.
	 */
	private void setBigMark(List<SheepInfoBean> list, int position, int claimType) {
		mAMap .clear();
		for (int i = 0; i < list.size(); i++) {
			SheepInfoBean bean = list.get(i);
			String latitude = bean.getDeviceLatitude();
			String longitude = bean.getDeviceLongitude();
			LatLng mark = LocationUtils.convertGps(latitude, longitude, mContext);
			View view;
			if (position == i) {
				view = View.inflate(mContext, R.layout.home_page_big_location_layout, null);
				TextView statusTv = (TextView) view.findViewById(R.id.big_location_status_tv);
				ImageView nextImg = (ImageView) view.findViewById(R.id.big_location_next_img);
				if(claimType < 0){
					statusTv.setVisibility(View.GONE);
					nextImg.setVisibility(View.GONE);
				}
				String birth = bean.getBirthDay();
				String age = DateUtils.getAgeTime(birth);
				TextView ageTv = (TextView) view.findViewById(R.id.big_location_age_tv);
				ageTv.setText(age + "小羊");
			} else
				view = View.inflate(mContext, R.layout.home_page_smal_location_layout, null);
			mAMap.addMarker(new MarkerOptions().position(mark).icon(BitmapDescriptorFactory.fromView(view))
					.draggable(true));
		}
	}

	/**
	 * Reuses one inflated small-marker view; dropping its drawing cache before conversion makes
	 * the bitmap reflect the view's current state.
	 */
	private BitmapDescriptor setMarkView() {
		if (mMarkView == null)
			mMarkView = View.inflate(mContext, R.layout.home_page_smal_location_layout, null);
		mMarkView.setDrawingCacheEnabled(false);
		mMarkView.destroyDrawingCache();
		return BitmapDescriptorFactory.fromBitmap(BitmapUtils.convertViewToBitmap(mMarkView));
	}

	/**
	 * Requests updates every 2000 ms in high-accuracy mode with this object as the listener;
	 * onLocationChanged turns the client off again after the first good fix.
	 */
	public void location(SheepInfoBean bean, Context context) {
		mLocationClient = new AMapLocationClient(context);
		mLocationOption = new AMapLocationClientOption();
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a successful fix. Failed fixes are ignored, and the client keeps
		// trying at the 2 s interval.
		if (amapLocation.getErrorCode() == 0) {
			mAMap.clear();
			//定位成功回调信息，设置相关消息
			double latitude = amapLocation.getLatitude();
			double longitude = amapLocation.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			mAMap.addMarker(new MarkerOptions().position(latLng));
			// Zoom 17 with tilt and bearing 0 centres a flat, north-up view on the device.
			mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(latLng, 17, 0, 0)
			));
			// Stopping here makes this a one-shot locate, even though an interval was set.
			mLocationClient.stopLocation();
		}
	}

	@Override
	public void claim(SheepInfoBean sheepInfo, int claimType) {
		ClaimSheepInfo claimSheepInfo = new ClaimSheepInfo();
		if (claimType == 2) {
			claimSheepInfo.freeSheepIsClaim(mContext, sheepInfo);
		} else {
			claimSheepInfo.sheepIsClaim(mContext, sheepInfo);
		}
	}

	public void setItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	public interface ItemClickListener{
		void itemClick(SheepInfoBean bean, int position);
	}
}
