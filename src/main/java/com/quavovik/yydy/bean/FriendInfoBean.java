/*
 * Holds one entry shown in a friend or nearby-people list: avatar address, name, sex code and
 * distance, all kept as strings.
 */
package com.quavovik.yydy.bean;

/**
 * 好友 / 附近的人
 */
public class FriendInfoBean {
    private String headUrl;//头像地址
    private String name;//用户名
    /**
     * Because sex is a String, callers compare with equals("1") rather than ==.
     */
    private String sex;//性别, "1" 为男
    /**
     * Kept as text, so any sorting by distance needs parsing first.
     */
    private String distance;//距离

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
