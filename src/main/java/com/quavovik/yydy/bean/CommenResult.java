/*
 * Holds one page of product comments: the total count, page count and page size as strings, plus
 * that page's comments as nested Comment objects. It has only getters and setters, so any paging
 * arithmetic must first parse the numeric strings.
 */
package com.quavovik.yydy.bean;

import java.util.List;

/**
 * 商品评论的一页 (pro_com/pro_com_list)
 */
public class CommenResult {
    /**
     * Stored as a string; parsing it with Integer.parseInt throws on null or non-numeric text, so
     * check it before use.
     */
    private String total;//评论总数
    private String totalPages;//总页数
    private String pageSize;//每页条数
    /**
     * Null until set; no empty list is created by default.
     */
    private List<Comment> commentList;//本页的评论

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

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    /**
     * 一条商品评论
     */
    public static class Comment {
        private String nickname;//昵称
        private String avator;//头像
        /**
         * These ids are strings here, while CommentBean keeps its ids as ints.
         */
        private String id;
        private String userId;
        private String productId;
        private String content;//评论内容

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvator() {
            return avator;
        }

        public void setAvator(String avator) {
            this.avator = avator;
        }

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

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
