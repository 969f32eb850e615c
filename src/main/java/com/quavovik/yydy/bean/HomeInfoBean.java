/*
 * Holds the home screen data: page images, activities, circle messages, products and an isClaim
 * string. Each accessor only stores or returns its field with no defaulting, so any list stays
 * null until set. Readers must check for null before iterating.
 */
package com.quavovik.yydy.bean;

import java.util.List;

public class HomeInfoBean extends BaseBean {
    private List<PageImgBean> pageImgList;
    private List<HomeActivityBean> activityList;
    private List<SheepCircleMsgBean> circleInfoList;
    private List<Product> productList;
    /**
     * Kept as a String; nothing here converts it to a boolean or checks its values.
     */
    private String isClaim;

    public List<PageImgBean> getPageImgList() {
        return pageImgList;
    }

    public void setPageImgList(List<PageImgBean> pageImgList) {
        this.pageImgList = pageImgList;
    }

    public String getIsClaim() {
        return isClaim;
    }

    public void setIsClaim(String isClaim) {
        this.isClaim = isClaim;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public List<SheepCircleMsgBean> getCircleInfoList() {
        return circleInfoList;
    }

    public void setCircleInfoList(List<SheepCircleMsgBean> circleInfoList) {
        this.circleInfoList = circleInfoList;
    }

    public List<HomeActivityBean> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<HomeActivityBean> activityList) {
        this.activityList = activityList;
    }
}
