/*
 * Holds a claim order, and also the header of a goods order detail, with every field kept as text.
 * Status, payment, delivery and money fields come straight from the source and are only stored and
 * returned here; nothing checks or converts them.
 */
package com.quavovik.yydy.bean;

/**
 * 认领订单, 以及商品订单详情的头部
 */
public class OrderInfoBean {
    /**
     * The record key; orderNum is the number shown to users.
     */
    private String id;//订单ID
    private String sheepImg;//羊的图片
    private String orderNum;//订单号
    /**
     * Status fields are strings, so comparisons use equals() on the exact text.
     */
    private String orderStatus;//订单状态
    private String payStatus;//支付状态
    private String payType;//支付方式
    /**
     * Milliseconds held as text, so it needs Long.parseLong before it can be formatted as a date.
     */
    private String payTime;//支付时间 (毫秒)
    private String sheepId;//羊ID
    /**
     * price and amount are separate text fields; neither is derived from the other here.
     */
    private String price;//价格
    private String remark;//备注
    private String createTime;//下单时间
    /**
     * Express code and name stay null until a source fills them.
     */
    private String expressCode;//快递单号
    private String expressName;//快递公司
    private String amount;//订单金额

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSheepImg() {
        return sheepImg;
    }

    public void setSheepImg(String sheepImg) {
        this.sheepImg = sheepImg;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getSheepId() {
        return sheepId;
    }

    public void setSheepId(String sheepId) {
        this.sheepId = sheepId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
