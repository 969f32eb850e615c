/*
 * Holds the poster of a goods message: avatar address and user name.
 */
package com.quavovik.yydy.bean;

/**
 * 留言的用户
 */
public class User {
    private String avatar;//头像
    private String username;//用户名

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
