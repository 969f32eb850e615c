/*
 * Immutable code and name of one province, city or county, built by AreaDialog from the chosen
 * JSON entry.
 */
package com.quavovik.yydy.activity.address.add.area;

/**
 * 省 / 市 / 区县中的一个地区
 */
public class Area {
    private String code;//地区编码
    private String name;//地区名称

    public Area(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
