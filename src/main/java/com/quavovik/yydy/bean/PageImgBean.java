/*
 * Holds one home-page image as three plain fields, an id, a page type and an image URL, each set
 * and read back unchanged with no checks.
 */
package com.quavovik.yydy.bean;

/**
 * 首页页面图片
 */
public class PageImgBean extends BaseBean {
    private int id;
    private int pageType;//页面类型
    private String url;//图片地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
