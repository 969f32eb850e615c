/*
 * Holds the user's account data: id, login token, phone numbers, score, gender code, nickname,
 * join time and avatar. It can also nest another UserInfoBean, so one response can carry two users
 * at once. Every value is text with plain getters and setters.
 */
package com.quavovik.yydy.bean;

/**
 * 用户信息
 */
public class UserInfoBean extends BaseBean {
    private String id;//用户ID
    /**
     * Holds the login token as text; this class keeps it only in memory.
     */
    private String token;//登录凭证
    private String loginPhone;//登录手机号
    /**
     * Score is text, so it must be parsed before any arithmetic.
     */
    private String score;//积分
    /**
     * A string, so checks use "1".equals(gender) rather than comparing an int.
     */
    private String gender;//性别, "1" 为男
    private String nickname;//昵称
    private String created;//注册时间
    private String mobile;//手机号
    /**
     * The field is spelled avator, so its accessors are getAvator and setAvator.
     */
    private String avator;//头像
    /**
     * Same type as the outer object, so it can nest to any depth the data gives; it is null when
     * no second user was sent.
     */
    private UserInfoBean otherUserInfo;//羊圈里同时给出的另一个用户 (me)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public UserInfoBean getOtherUserInfo() {
        return otherUserInfo;
    }

    public void setOtherUserInfo(UserInfoBean otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
    }
}
