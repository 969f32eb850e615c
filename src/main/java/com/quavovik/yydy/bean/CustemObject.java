/*
 * Wraps one string, empty by default, and returns it from toString.
 */
package com.quavovik.yydy.bean;

public class CustemObject {
    public String data ="";
    @Override
    public String toString() {
        return data;
    }
}
