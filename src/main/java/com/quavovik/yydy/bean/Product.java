/*
 * Holds one product: identity, titles, cover and gallery images, link targets, integer prices and
 * counts, feedbacks, the owning User and a favourite flag. Most accessors only get or set a field,
 * but getFrom and getFeedbacks write a default into the field on first read. toString lists every
 * field except is_show.
 */
package com.quavovik.yydy.bean;

import java.util.ArrayList;

public class Product {
    private String id;//数据ID
    private String title;//标题
    private String subtitle;//副标题
    private String image;//封面图片
    private int number;
    private ArrayList<String> images;//画廊图片
    private String urlInto;//跳转地址
    private String urlWeb;//网页地址
    /**
     * The prices are plain ints; no unit or conversion is applied here.
     */
    private int priceOriginal;//原价
    private int price;//售价
    private int priceExpress;
    private int sales;//销量
    private String from;//来自
    private ArrayList<Feedback> feedbacks;//留言
    /**
     * Stored separately from the feedbacks list and never derived from its size, so the two can
     * differ.
     */
    private int feedbackCount;//留言总数
    private User user;
    private int countMax;
    private String unit;
    /**
     * Read through isFavourite() and written through setFavourite().
     */
    private boolean isFavourite;
    /**
     * Kept as a String, not a boolean; nothing here interprets its value.
     */
    private String is_show;//商品是否显示

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getUrlInto() {
        return urlInto;
    }

    public void setUrlInto(String urlInto) {
        this.urlInto = urlInto;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public int getPriceOriginal() {
        return priceOriginal;
    }

    public void setPriceOriginal(int priceOriginal) {
        this.priceOriginal = priceOriginal;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceExpress() {
        return priceExpress;
    }

    public void setPriceExpress(int priceExpress) {
        this.priceExpress = priceExpress;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getFrom() {
        // A null or empty value is replaced by a fixed default string stored in the field itself,
        // so later reads and toString show it; setFrom(null) brings the default back on the next
        // read.
        if (from == null || from.isEmpty()) {
            from = "呼伦贝尔";
        }
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ArrayList<Feedback> getFeedbacks() {
        // Creates and stores an empty list on first read, so items a caller adds to the returned
        // list persist in this product.
        if (feedbacks == null) {
            feedbacks = new ArrayList<>();
        }
        return feedbacks;
    }
    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setFeedbacks(ArrayList<Feedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getCountMax() {
        return countMax;
    }

    public void setCountMax(int countMax) {
        this.countMax = countMax;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Reads the from and feedbacks fields directly, not through their getters, so it prints
        // null for them if those getters have not run yet.
        return "Product{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", image='" + image + '\'' +
                ", number=" + number +
                ", images=" + images +
                ", urlInto='" + urlInto + '\'' +
                ", urlWeb='" + urlWeb + '\'' +
                ", priceOriginal=" + priceOriginal +
                ", price=" + price +
                ", priceExpress=" + priceExpress +
                ", sales=" + sales +
                ", from='" + from + '\'' +
                ", feedbacks=" + feedbacks +
                ", user=" + user +
                ", feedbackCount=" + feedbackCount +
                ", countMax=" + countMax +
                ", unit='" + unit + '\'' +
                ", isFavourite=" + isFavourite +
                '}';
    }
}
