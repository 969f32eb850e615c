/*
 * Data holder for one comment or reply under a sheep-circle message. It records the author, the
 * message it belongs to and, for a reply, the user being answered, each with nickname, avatar and
 * gender. It has only getters, setters and a toString that lists every field.
 */
package com.quavovik.yydy.bean;

/**
 * 羊圈消息下的一条评论或回复
 */
public class CommentBean extends BaseBean {
    /**
     * Unset int fields read as 0; for fid that is the same value that marks a direct comment.
     */
    private int id;//评论ID
    private int mid;//所属羊圈消息ID
    private int fid;//被回复的用户ID, 0 表示直接评论
    private int userId;//评论人ID
    private String content;//评论内容
    /**
     * The from-user fields describe the author given by userId, and the to-user fields describe
     * the user given by fid.
     */
    private String fromUserNickname;
    private String fromUserAvator;
    /**
     * Gender is kept as an int code; the meaning of its values is not defined in this class.
     */
    private int fromUserGender;
    private String toUserNickname;
    private String toUserAvator;
    private int toUserGender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserNickname() {
        return fromUserNickname;
    }

    public void setFromUserNickname(String fromUserNickname) {
        this.fromUserNickname = fromUserNickname;
    }

    public String getFromUserAvator() {
        return fromUserAvator;
    }

    public void setFromUserAvator(String fromUserAvator) {
        this.fromUserAvator = fromUserAvator;
    }

    public int getFromUserGender() {
        return fromUserGender;
    }

    public void setFromUserGender(int fromUserGender) {
        this.fromUserGender = fromUserGender;
    }

    public String getToUserNickname() {
        return toUserNickname;
    }

    public void setToUserNickname(String toUserNickname) {
        this.toUserNickname = toUserNickname;
    }

    public String getToUserAvator() {
        return toUserAvator;
    }

    public void setToUserAvator(String toUserAvator) {
        this.toUserAvator = toUserAvator;
    }

    public int getToUserGender() {
        return toUserGender;
    }

    public void setToUserGender(int toUserGender) {
        this.toUserGender = toUserGender;
    }

    @Override
    public String toString() {
        return "CommentBean{" +
                "id=" + id +
                ", mid=" + mid +
                ", fid=" + fid +
                ", userId=" + userId +
                ", content='" + content + '\'' +
                ", fromUserNickname='" + fromUserNickname + '\'' +
                ", fromUserAvator='" + fromUserAvator + '\'' +
                ", fromUserGender=" + fromUserGender +
                ", toUserNickname='" + toUserNickname + '\'' +
                ", toUserAvator='" + toUserAvator + '\'' +
                ", toUserGender=" + toUserGender +
                '}';
    }
}
