/*
 * Data holder for one page of the coupon list. It keeps the page totals and the coupons, and each
 * CouponInfo adds a client-side checked flag to the fields the server sends. Every value except
 * checked is kept as a String, so a caller that needs numbers must parse them itself.
 */
package com.quavovik.yydy.activity.Coupon;

import com.quavovik.yydy.bean.BaseBean;

import java.util.List;

/**
 * 优惠券列表的一页 (coupon/list)
 */
public class CouponResult {
    /**
     * The count fields are strings; for example, totalPages "3" has to go through Integer.parseInt
     * before it can be compared with a page index.
     */
    private String total;//优惠券总数
    private String totalPages;//总页数
    private String pageSize;//每页条数
    /**
     * Only the coupons of the current page, so its size can be smaller than total; for example, 25
     * coupons at pageSize 10 give 3 pages, and the last page holds 5.
     */
    private List<CouponInfo> couponList;//本页的优惠券

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public List<CouponInfo> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponInfo> couponList) {
        this.couponList = couponList;
    }

    /**
     * 一张优惠券
     */
    public static class CouponInfo extends BaseBean {
        private String id;//优惠券ID
        private String type;//类型: "1" 兑换 "2" 满减 "3" 现金
        private String userId;
        private String products;//可用商品
        private String isUsed;//"0" 未使用
        /**
         * fullPrice and price together describe a threshold discount: fullPrice "100" and price
         * "10" mean 10 off an order of at least 100.
         */
        private String fullPrice;//满多少
        private String price;//减多少
        private String productId;//可用商品ID
        /**
         * Kept as a string of milliseconds. To check expiry, compare Long.parseLong(overdueTime)
         * with System.currentTimeMillis().
         */
        private String overdueTime;//过期时间 (毫秒)
        /**
         * Starts false for each new object, and setChecked is the only code here that changes it.
         */
        private boolean checked;//是否选中

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getProducts() {
            return products;
        }

        public void setProducts(String products) {
            this.products = products;
        }

        public String getIsUsed() {
            return isUsed;
        }

        public void setIsUsed(String isUsed) {
            this.isUsed = isUsed;
        }

        public String getFullPrice() {
            return fullPrice;
        }

        public void setFullPrice(String fullPrice) {
            this.fullPrice = fullPrice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getOverdueTime() {
            return overdueTime;
        }

        public void setOverdueTime(String overdueTime) {
            this.overdueTime = overdueTime;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            // Lists every field, checked included, so a logged coupon shows its full state.
            return "CouponInfo{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", userId='" + userId + '\'' +
                    ", products='" + products + '\'' +
                    ", isUsed='" + isUsed + '\'' +
                    ", fullPrice='" + fullPrice + '\'' +
                    ", price='" + price + '\'' +
                    ", productId='" + productId + '\'' +
                    ", overdueTime='" + overdueTime + '\'' +
                    ", checked=" + checked +
                    '}';
        }
    }
}
