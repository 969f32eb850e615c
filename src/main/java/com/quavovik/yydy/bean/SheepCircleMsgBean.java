/*
 * Holds one post in the sheep circle: text, time, counters, the poster's name, avatar and id,
 * location, and three lists for pictures, likers and comments. Every counter is kept as text and
 * only stored here, so updating a count after a like or comment means parsing, changing and
 * setting it back.
 */
package com.quavovik.yydy.bean;

import java.util.List;

/**
 * 羊圈的一条消息
 */
public class SheepCircleMsgBean extends BaseBean {
    private String id;//消息ID
    private String content;//内容
    private String createDate;//发布时间
    /**
     * Counters are strings; for example a like turns "4" into "5" only after Integer.parseInt and
     * back to text.
     */
    private String shareCount;//分享数
    private String dis;//评论数
    /**
     * The type code is text, compared with equals().
     */
    private String type;//消息类型
    private String name;//发布人昵称
    private String dig;//点赞数
    private String avatar;//发布人头像
    /**
     * Named userID with capitals, unlike id elsewhere, so the setter and getter are setUserID and
     * getUserID.
     */
    private String userID;//发布人ID
    private String location;//位置
    /**
     * Each list is null until set, so adapters check for null before reading its size.
     */
    private List<String> mediaList;//图片
    /**
     * Holds DigsInfoBean entries; its size can differ from the dig counter text.
     */
    private List<DigsInfoBean> digsList;//点赞的人
    /**
     * Named momentList but holds the comments as CommentBean entries.
     */
    private List<CommentBean> momentList;//评论

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDig() {
        return dig;
    }

    public void setDig(String dig) {
        this.dig = dig;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<String> mediaList) {
        this.mediaList = mediaList;
    }

    public List<DigsInfoBean> getDigsList() {
        return digsList;
    }

    public void setDigsList(List<DigsInfoBean> digsList) {
        this.digsList = digsList;
    }

    public List<CommentBean> getMomentList() {
        return momentList;
    }

    public void setMomentList(List<CommentBean> momentList) {
        this.momentList = momentList;
    }
}
