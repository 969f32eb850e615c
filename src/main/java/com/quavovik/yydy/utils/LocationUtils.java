/*
 * Converts degree-minute coordinate strings to decimal degrees, then, through CoordinateConverter
 * from the com.amap location library, from GPS into that library's coordinate system.
 */
package com.quavovik.yydy.utils;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;

public class LocationUtils {

    /**
     * 度分格式（dddmm.mmmm）转换为度
     */
    public static double convert(String x) {
        double num = Utils.parseDouble(x);
        // Hundreds give degrees and the rest gives minutes: "3959.5" yields 39 + 59.5/60 ≈
        // 39.9917; empty or unparsable input gives 0 through Utils.parseDouble.
        int degrees = (int) (num / 100);
        double minutePart = (num - degrees * 100) / 60;
        return degrees + minutePart;
    }

    /**
     * GPS坐标转换成高德坐标系
     *
     * @param latitude  度分格式的纬度，内部经convert方法转换
     * @param longitude 度分格式的经度，内部经convert方法转换
     * @param context   上下文
     * @return 转换后的坐标，失败时为null
     */
    public static LatLng convertGps(String latitude, String longitude, Context context) {
        CoordinateConverter converter = new CoordinateConverter(context);
        DPoint dPoint = new DPoint();
        // Both values pass through convert, so they must arrive in degree-minute form, not decimal
        // degrees.
        dPoint.setLatitude(convert(latitude));
        dPoint.setLongitude(convert(longitude));
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 DPoint类型
        try {
            converter.coord(dPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 执行转换操作
        LatLng desLatLng = null;
        // A failure in convert() leaves desLatLng null, and null is what gets returned.
        try {
            DPoint convertP = converter.convert();
            desLatLng = new LatLng(convertP.getLatitude(), convertP.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desLatLng;
    }
}
