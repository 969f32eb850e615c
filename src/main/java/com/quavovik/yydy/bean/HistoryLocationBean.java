/*
 * Holds one track point of a sheep: longitude, latitude and record time, all kept as text.
 */
package com.quavovik.yydy.bean;

/**
 * 羊的一个历史位置 (轨迹点)
 */
public class HistoryLocationBean {
    /**
     * Coordinates are strings, so they must be parsed, for example with Double.parseDouble, before
     * use as map positions.
     */
    private String deviceLongitude;//经度
    private String deviceLatitude;//纬度
    /**
     * The format of the time text is whatever the source sends.
     */
    private String dataTime;//记录时间

    public String getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setDeviceLongitude(String deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public String getDeviceLatitude() {
        return deviceLatitude;
    }

    public void setDeviceLatitude(String deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }
}
