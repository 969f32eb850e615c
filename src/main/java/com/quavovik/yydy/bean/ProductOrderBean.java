/*
 * Holds one row of the order centre: order id, amount, pay status, pay type and order status as
 * text, plus the list of goods in the order. The nested ProductList holds each of those goods.
 * Both classes override toString() so a whole order, goods included, prints in one string for
 * logging.
 */
package com.quavovik.yydy.bean;

import java.util.List;

/**
 * 商品订单 (订单中心的一行)
 */
public class ProductOrderBean extends BaseBean {
    private String id;//订单ID
    private String amount;//订单金额
    private String payStatus;//支付状态
    private String payType;//支付方式
    /**
     * Stored as text, so it is matched against the enum's toString() value, not against the enum
     * constant.
     */
    private String orderStatus;//订单状态, OrderStatus 的 toString()
    /**
     * Null until set; callers iterate it to draw the goods of one order.
     */
    private List<ProductList> productList;//订单里的商品

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public List<ProductList> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductList> productList) {
        this.productList = productList;
    }

    /**
     * Prints every field; productList prints through List's own toString, which calls
     * ProductList.toString for each item, or prints null when unset.
     */
    @Override
    public String toString() {
        // For example id "7" and amount "30" give ProductOrderBean{id='7', amount='30', ...}.
        return "ProductOrderBean{" +
                "id='" + id + '\'' +
                ", amount='" + amount + '\'' +
                ", payStatus='" + payStatus + '\'' +
                ", payType='" + payType + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", productList=" + productList +
                '}';
    }

    /**
     * 订单里的一件商品
     */
    public static class ProductList extends BaseBean {
        /**
         * Nested and static, so it can be created without an order; every field is text.
         */
        private String image;//商品图片
        /**
         * A count held as text, so it needs Integer.parseInt before any arithmetic.
         */
        private String payNumber;//购买数量
        private String products;//商品名
        /**
         * price is the original price and sale the price paid; the gap between them is only found
         * by parsing both.
         */
        private String price;//原价
        private String sale;//售价
        /**
         * Shares the name id with the outer order, but this is the goods id.
         */
        private String id;//商品ID

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getPayNumber() {
            return payNumber;
        }

        public void setPayNumber(String payNumber) {
            this.payNumber = payNumber;
        }

        public String getProducts() {
            return products;
        }

        public void setProducts(String products) {
            this.products = products;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSale() {
            return sale;
        }

        public void setSale(String sale) {
            this.sale = sale;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Same format as the outer toString, so an order prints with its goods nested in brackets.
         */
        @Override
        public String toString() {
            return "ProductList{" +
                    "image='" + image + '\'' +
                    ", payNumber='" + payNumber + '\'' +
                    ", products='" + products + '\'' +
                    ", price='" + price + '\'' +
                    ", sale='" + sale + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }
}
