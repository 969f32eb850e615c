/*
 * Holds one food post as its eight string fields. toString prints them in braces as key:'value'
 * pairs, with "null" for any field that is unset.
 */
package com.bean;

import com.quavovik.yydy.bean.BaseBean;

public class DelicacyBean extends BaseBean {

    public String nickname;
    public String gender;
    /**
     * The feed screen lists a post only when this field equals "1".
     */
    public String isShow;
    public String id;
    public String userId;
    public String firstImg;
    public String description;
    public String title;

    @Override
    public String toString() {
        return "{" +
                "nickname:'" + nickname + '\'' +
                ", gender:'" + gender + '\'' +
                ", isShow:'" + isShow + '\'' +
                ", id:'" + id + '\'' +
                ", userId:'" + userId + '\'' +
                ", firstImg:'" + firstImg + '\'' +
                ", description:'" + description + '\'' +
                ", title:'" + title + '\'' +
                '}';
    }
}
