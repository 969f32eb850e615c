/*
 * Checks whether a string contains any character outside ASCII digits and letters, counting
 * whitespace as such a character.
 */
package com.quavovik.yydy.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceUtils {

    /**
     * 特殊字符处理
     *
     * @param str 传入的字符串
     * @return 含有数字和字母以外的字符（或空白）时返回true
     */
    public static boolean verifyStr(String str) {
        boolean allow = false;
        // Scans one character at a time and stops at the first disallowed one: "ab12" gives false,
        // "a b" and "a_b" give true, and an empty string gives false.
        for (int i = 0; i < str.length(); i++) {
            boolean isAllow = false;
            String ch = str.substring(i, i + 1);
            if (ch == null || ch.length() < 0) {
                isAllow = true;
            }
            //判断是否是数字
            Pattern p3 = Pattern.compile("[0-9]*");
            Matcher m3 = p3.matcher(ch);
            if (m3.matches()) {
                isAllow = true;
            }
            //判断是否为字母
            Pattern p4 = Pattern.compile("[a-zA-Z]");
            Matcher m4 = p4.matcher(ch);
            if (m4.matches()) {
                isAllow = true;
            }
            //判断空格
            Pattern p5 = Pattern.compile("[\\s]");
            Matcher m5 = p5.matcher(ch);
            if (m5.matches()) {
                isAllow = false;
            }
            if (!isAllow) {
                allow = true;
                break;
            }
        }


        return allow;
    }
}
