/*
 * Holds one message left on a goods item: who posted it as a User, the text, the picture list and
 * a view count, all set and read through plain accessors.
 */
package com.quavovik.yydy.bean;

import java.util.List;

/**
 * 商品留言
 */
public class Feedback {
    private User user;//留言人
    private String message;//留言内容
    /**
     * The setter keeps the passed list itself, so later changes to that list show through
     * getImgs(); it stays null until set.
     */
    private List<String> imgs;//留言图片
    private int saw;//浏览次数

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public int getSaw() {
        return saw;
    }

    public void setSaw(int saw) {
        this.saw = saw;
    }
}
