/*
 * Text helpers that build SpannableStrings drawing an image before a text, check strings against a
 * regex, and format numbers as fixed-decimal strings, including cents shown as yuan.
 */
package com.quavovik.yydy.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {


    public static SpannableString imgAddText(Drawable d, String text) {
        // The five-character "[pic]" placeholder at indices 0 to 5 is drawn as the image, and the
        // following space separates it from the text.
        SpannableString spanString = new SpannableString("[pic] " + text);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Matches 11-digit numbers that begin with 1 and whose second digit is 3 to 8, for use with
     * regexp.
     */
    public static final String REGEX_PHONENUMBER = "^[1][3-8][0-9]{9}$";

    /**
     * 是否是符合正则表达式,对比和regex一样的字符串，可用来对比手机号码
     *
     * @param text  要对比的字符串
     * @param regex 传递进来的规则
     * @return
     */
    public static boolean regexp(String text, String regex) {
        // matches() requires the whole text to fit the regex, not just a substring; the pattern is
        // compiled anew on each call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * 一个整数根据所需要的位数，返回对应的小数字符串，用于展示
     *
     * @param number 原始数
     * @param digit  小数点位数
     * @return
     */
    public static String decimal(int number, int digit) {
        // Only appends zeros, with no rounding: (5, 2) gives "5.00".
        StringBuilder di = new StringBuilder(".");
        for (int i = 0; i < digit; i++) {
            di.append("0");
        }
        return number + di.toString();
    }

    /**
     * cent单位转元单位，并保留
     *
     * @param cent 以分为单位
     * @return 以元为单位，保留两位小数
     */
    public static String decimalCent(int cent) {
        // Divides by 100f before formatting: 1234 cents gives "12.34" and 5 gives "0.05".
        return decimal(cent / 100f, 2);
    }

    /**
     * 按指定小数位数格式化
     *
     * @param number
     * @param digit
     * @return
     */
    public static String decimal(float number, int digit) {

        StringBuilder di = new StringBuilder("0.");
        for (int i = 0; i < digit; i++) {
            di.append("0");
        }
        // For digit 2 the pattern is "0.00", which keeps at least one integer digit and exactly
        // two decimals, rounding half-even; separators follow the default locale.
        DecimalFormat decimalFormat = new DecimalFormat(di.toString());
        return decimalFormat.format(number);
    }

    /**
     * 创建带图片的CharSequence
     * @param context
     * @param resourceId 图片的id
     * @param text 文本
     * @return 带文本的图片
     */
    public static CharSequence imgAddText(Context context, @DrawableRes int resourceId, String text) {
        ImageSpan imgSpan = new ImageSpan(context, resourceId);
        SpannableString spannableString = new SpannableString("[pic] " + text);
        spannableString.setSpan(imgSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
