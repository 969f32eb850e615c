/*
 * Holds one sheep, either already claimed or open to claim. It keeps two coordinate pairs: the
 * device position as text and a latitude and longitude pair as doubles, each set on its own.
 * Gender can be set under two setter names that write the same field, so whichever list fills the
 * object, getGender() reads one value.
 */
package com.quavovik.yydy.bean;

/**
 * 一只羊 (认领的, 可认领的)
 */
public class SheepInfoBean extends BaseBean {
    /**
     * Primitive int, so a missing id reads as 0.
     */
    private int id;//羊ID
    private String createTime;//认领时间
    private String sheepImg;//羊的图片
    /**
     * Device coordinates are text and unrelated to the double latitude and longitude below;
     * neither pair is copied into the other.
     */
    private String deviceLatitude;//设备纬度
    private String deviceLongitude;//设备经度
    /**
     * An int here, unlike the "1" string that UserInfoBean uses for gender.
     */
    private int gender;//性别, 1 为男
    private String sheepName;//羊的昵称
    /**
     * An int that reads 0 when no device is set.
     */
    private int deviceId;//设备ID
    /**
     * Milliseconds kept as text; parse with Long.parseLong before building a date.
     */
    private String birthDay;//出生日期 (毫秒)
    private int sheepBreedsId;//品种ID
    private String userName;//主人昵称
    private String url;//图片地址
    /**
     * Doubles default to 0.0, so an unset position reads as latitude 0, longitude 0 rather than
     * null.
     */
    private double latitude;//纬度
    private double longitude;//经度

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSheepImg() {
        return sheepImg;
    }

    public void setSheepImg(String sheepImg) {
        this.sheepImg = sheepImg;
    }

    public String getDeviceLatitude() {
        return deviceLatitude;
    }

    public void setDeviceLatitude(String deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public String getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setDeviceLongitude(String deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSheepName() {
        return sheepName;
    }

    public void setSheepName(String sheepName) {
        this.sheepName = sheepName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public int getSheepBreedsId() {
        return sheepBreedsId;
    }

    public void setSheepBreedsId(int sheepBreedsId) {
        this.sheepBreedsId = sheepBreedsId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The can-claim list sets the gender under this name; it is the same gender that getGender() reads.
     */
    public void setSheepGender(int gender) {
        // Writes the same field as setGender, so the last of the two calls wins.
        this.gender = gender;
    }
}
