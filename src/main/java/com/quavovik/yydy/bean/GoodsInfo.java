/*
 * Holds one goods row shared by the cart, favourites and order lists, so each list fills only the
 * fields it uses. Prices are numbers for cart and favourite rows, while order rows carry the name
 * and price as text in goodsName and priceStr. Beside the goods id, the object can carry the cart
 * record id or the favourite record id, so an action on a row can name the exact record to change.
 * All state is private fields with plain getters and setters.
 */
package com.quavovik.yydy.bean;

/**
 * 一件商品: 购物车 / 收藏 / 订单的一行
 */
public class GoodsInfo extends BaseBean {
    /**
     * The goods id; it differs from cid and fid, which identify the record that holds the goods in
     * the cart or favourites.
     */
    private String id;//商品ID
    private String userId;
    private String prId;
    private String orderId;
    /**
     * Use this, not id, when updating or removing the cart entry.
     */
    private String cid;//购物车记录ID
    private String fid;//收藏记录ID
    /**
     * Primitive, so an unset count reads as 0, not null.
     */
    private int buyNum;//购买数量
    /**
     * Also defaults to 0 when the source gives no stock.
     */
    private int goodsSheng;//库存
    /**
     * Held as a float number of yuan, for example 12.5; originPrice is the same unit, so a
     * discount is originPrice - price, such as 20.0 - 12.5 = 7.5.
     */
    private float price;//售价 (元)
    private float originPrice;//原价 (元)
    private String goodsTitle;//标题
    private String goodsDescription;//简介
    private String goodsImgUrl;//图片
    /**
     * Order rows fill goodsName and priceStr instead of goodsTitle and price, so order screens
     * read these two.
     */
    private String goodsName;//订单里的商品名
    private String priceStr;//订单里的售价
    /**
     * Both times are text in whatever format the source sends; nothing here parses them.
     */
    private String createTime;
    private String modifyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrId() {
        return prId;
    }

    public void setPrId(String prId) {
        this.prId = prId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getGoodsSheng() {
        return goodsSheng;
    }

    public void setGoodsSheng(int goodsSheng) {
        this.goodsSheng = goodsSheng;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(float originPrice) {
        this.originPrice = originPrice;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        this.goodsImgUrl = goodsImgUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
