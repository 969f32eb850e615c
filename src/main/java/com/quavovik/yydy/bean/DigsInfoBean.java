/*
 * A user entry, identified by userId and nickname, with equals and hashCode built on both fields.
 */
package com.quavovik.yydy.bean;

public class DigsInfoBean extends BaseBean {
    private String nickname;
    private String userId;

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DigsInfoBean) {
            DigsInfoBean digs = (DigsInfoBean) obj;
            if (this.userId != null && this.nickname != null) {
                // Both fields must match; if the other bean has a null field the comparison gives
                // false.
                if (this.userId.equals(digs.userId) && this.nickname.equals(digs.nickname)) {
                    return true;
                } else {
                    return false;
                }
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sums the two string hashes, so beans that are equal get the same hash.
        return nickname.hashCode() + userId.hashCode();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "DigsInfoBean{" +
                "nickname='" + nickname + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
