package com.quavovik.yydy.activity.shop;

public enum  OB {

    ASC(true) , DESC(false);

    private boolean nCode;

    OB(boolean sCode){
        this.nCode = sCode;
    }

    @Override
    public String toString() {
        return nCode ? "ASC" : "DESC";
    }
}
