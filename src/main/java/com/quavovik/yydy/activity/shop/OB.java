/*
 * Sort-order constant whose toString gives "ASC" or "DESC", chosen from its ascending flag.
 */
package com.quavovik.yydy.activity.shop;

public enum  OB {

    ASC(true) , DESC(false);

    private boolean mAscending;

    OB(boolean ascending){
        this.mAscending = ascending;
    }

    @Override
    public String toString() {
        return mAscending ? "ASC" : "DESC";
    }
}
