/*
 * Holds one live video entry: number, name and cover picture, as strings.
 */
package com.quavovik.yydy.bean;

/**
 * 直播视频
 */
public class LiveVideoInfoBean {
    /**
     * Kept as a string, so leading zeros such as "007" survive.
     */
    private String number;//编号
    private String name;//名称
    private String url;//封面图片

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
