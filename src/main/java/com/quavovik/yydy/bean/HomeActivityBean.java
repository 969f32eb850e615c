/*
 * Holds one carousel entry on the home page: its own id, the activity id, the picture to show, the
 * activity address and a type code.
 */
package com.quavovik.yydy.bean;

/**
 * 首页轮播的活动
 */
public class HomeActivityBean extends BaseBean {
    /**
     * id is this carousel entry's own key, distinct from activityId, which names the activity it
     * opens.
     */
    private int id;
    private int activityId;//活动ID
    private String url;//轮播图片
    private String activityUrl;//活动地址
    /**
     * Callers branch on this code to decide how the entry opens; it reads 0 when unset.
     */
    private int activityType;//活动类型, 1 或 2

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }
}
