/*
 * Static helpers that read and write key-value data in four private SharedPreferences files,
 * "config", "guide", "bra" and "notice", each held in its own lazily created static field. Every
 * accessor first creates its file's handle from the given context if that field is still null and
 * reuses it afterwards, so only the first context passed for a file is ever used. Writes go
 * through commit(), which stores synchronously on the calling thread. The two clear methods each
 * wipe one whole file.
 */
package com.quavovik.yydy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesUtils {
    /**
     * Handle for the "config" file, shared by the string, set, boolean and clear methods; it stays
     * null until the first of them runs.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 保存字符串数据
     *
     * @param context 上下文
     * @param key     存字段的索引
     * @param value   保存的字符串数据
     */
    public static void saveStringData(Context context, String key, String value) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // commit() blocks until the write is stored; its success flag is ignored, so a failed
        // write goes unreported.
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * @param context 上下文
     * @param key     获取数据的对应字段的索引
     * @param defValue 无数据情况下默认值
     * @return
     */
    public static String getStringData(Context context, String key, String defValue) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // Returns defValue when the key is absent; a value stored under the same key with another
        // type makes getString throw ClassCastException.
        return sharedPreferences.getString(key, defValue);
    }

    public static void saveSetData(Context context, String key,
                                   Set<String> value) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putStringSet(key, value).commit();
    }

    public static Set<String> getSetData(Context context, String key) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // An absent key yields null rather than an empty set, so callers must null-check.
        return sharedPreferences.getStringSet(key, null);
    }

    /**
     * 保存boolean类型的值
     * @param context
     * @param key
     * @param value
     */
    public static void saveBooleanData(Context context,String key,boolean value){
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }

        sharedPreferences.edit().putBoolean(key,value).commit();

    }

    /**
     * 获取boolean类型的值
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public  static boolean getBooleanData(Context context,String key,boolean defValue){

        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }

        return sharedPreferences.getBoolean(key,defValue);
    }

    public static void cleanSpData(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // Clears every key in "config" only; the guide, bra and notice files are untouched.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Separate cached handle for the "guide" file, so clearing config keeps the guide values.
     */
    private static SharedPreferences sp;

    public static void saveGuideData(Context context, String key, String value) {
        if (sp == null) {
            sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).commit();
    }

    public static String getGuideData(Context context, String key,
                                      String defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

    /**
     * Cached handle for the "bra" file, created the same lazy way.
     */
    private static SharedPreferences braceletName;

    public static void saveBraName(Context context, String key, String value) {
        if (braceletName == null) {
            braceletName = context.getSharedPreferences("bra",
                    Context.MODE_PRIVATE);
        }
        braceletName.edit().putString(key, value).commit();
    }

    public static String getBraName(Context context, String key,
                                    String defValue) {
        if (braceletName == null) {
            braceletName = context.getSharedPreferences("bra",
                    Context.MODE_PRIVATE);
        }
        return braceletName.getString(key, defValue);
    }

    /**
     * Cached handle for the "notice" file, which cleanNoticeData empties as a whole.
     */
    private static SharedPreferences spNotice;

    public static void saveNoticeData(Context context, String key,
                                      String value) {
        if (spNotice == null) {
            spNotice = context.getSharedPreferences("notice",
                    Context.MODE_PRIVATE);
        }
        spNotice.edit().putString(key, value).commit();
    }

    public static String getNoticeData(Context context, String key,
                                       String defValue) {
        if (spNotice == null) {
            spNotice = context
                    .getSharedPreferences("notice", Context.MODE_PRIVATE);
        }
        return spNotice.getString(key, defValue);
    }

    public static void cleanNoticeData(Context context) {
        if (spNotice == null) {
            spNotice = context
                    .getSharedPreferences("notice", Context.MODE_PRIVATE);
        }
        spNotice.edit().clear().commit();
    }

}
