/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device's default time zone and
 * locale, converting between pattern strings, epoch milliseconds, Date objects, picker lists and
 * relative labels. Each call creates its own formatter, so no formatter state is shared between
 * calls or threads. Parse failures are printed and absorbed rather than thrown, and the result
 * then becomes 0, null, the input unchanged or the current time, depending on the method.
 * strToDate is the common parser: dateToString builds on it, and timeLogic uses both, handing
 * anything outside its relative ranges to dateToString.
 */
package com.quavovik.yydy.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quavovik.yydy.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * 将时间字符串解析为时间戳，解析失败返回0
     *
     * @param formatType
     * @param time
     * @return
     */
    public static long parseTime(String formatType, String time) {
        // The pattern is read in the default time zone, so "yyyy-MM-dd" input yields local
        // midnight of that day in epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(formatType);

        long millis = 0;
        try {
            // A ParseException leaves millis at 0, so callers get 0 rather than an exception.
            millis = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    /*
     * 将时间戳转换为时间
     */
    public static String formatTime(String formatType, long time) {
        SimpleDateFormat format = new SimpleDateFormat(formatType);

        return format.format(new Date(time));
    }

    /*
     * 将字符串形式的时间戳转换为时间
     */
    public static String formatTime(String formatType, String time) {
        // Returns null for empty input or for text that is not a whole number, e.g. "1.5e3";
        // otherwise the text is read as epoch milliseconds.
        String result = null;
        if (!android.text.TextUtils.isEmpty(time)) {
            long millis = 0;
            try {
                millis = Long.parseLong(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return result;
            }
            SimpleDateFormat format = new SimpleDateFormat(formatType);
            result = format.format(new Date(millis));
        }
        return result;
    }

    /**
     * 判断日期是今天、昨天还是更早
     */
    public static String judgeTime(Context context, long time) {
        // Compares day strings, not elapsed hours: anything on today's calendar date is "today"
        // even if many hours old, and "yesterday" is the calendar day before; any other day,
        // future ones included, uses the locale's medium date format.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String yesterday = sdf.format(calendar.getTime());
        String nowadays = sdf.format(System.currentTimeMillis());
        String formatTime = sdf.format(new Date(time));
        String result;
        if (nowadays.equals(formatTime)) {
            result = context.getString(R.string.format_time_today);
        } else if (yesterday.equals(formatTime)) {
            result = context.getString(R.string.format_time_yesterday);
        } else {
            java.text.DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            result = mediumDateFormat.format(time);
        }
        return result;
    }

    /**
     * 获取当前时间。格式为:yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 获取当前日期。格式为:yyyy-MM-dd
     */
    public static String getNowDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 获取当前时间格式为:yyyyMMddHHmmssSSS
     */
    public static String getDateString() {
        Date date = new Date();
        // Seventeen digits down to milliseconds with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(date);
    }

    /**
     * 按指定格式获取当前日期时间
     */
    public static String getNowSomeDate(String pattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 获取指定时间的前几天或后几天。
     *
     * @param dateStr 指定的日期字符
     * @param day     正数为往后推，负数往前推，0为当前日期时间。
     */
    @SuppressLint("WrongConstant")
    public static String beforeDayTime(String dateStr, int day) {
        // If dateStr does not parse, the calendar keeps the current time, so the day offset is
        // applied to now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add carries over month and year boundaries, so adding 1 day to the last day of
        // a month gives the first day of the next.
        c.add(Calendar.DATE, day);
        Date date = c.getTime();
        return sdf.format(date);
    }

    /**
     * 获取之前年份
     */
    public static String beforeYear(String dateStr, int year) {
        // Empty input returns ""; an unparsable date falls back to today before the offset, and
        // the offset is added as given, so a negative year moves back.
        String result = "";
        if (android.text.TextUtils.isEmpty(dateStr)) {
            return result;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.YEAR, year);
        Date date = c.getTime();
        return sdf.format(date);
    }

    /**
     * Produces two-digit strings from 0 to max-1: max 24 gives "00".."23", max 60 gives
     * "00".."59"; max below 1 returns null.
     */
    public static List<String> getTimeList(int max) {
        if (max < 1) {
            return null;
        }
        List<String> timeList = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            timeList.add(i < 10 ? ("0" + i) : String.valueOf(i));
        }
        return timeList;
    }

    public static String getYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date date = new Date();
        return sdf.format(date);
    }

    //获取当前月份
    public static String getMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        Date date = new Date();
        return sdf.format(date);
    }

    public static String getDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date date = new Date();
        return sdf.format(date);
    }

    public static List<String> getYearList() {
        List<String> list = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date date = new Date();
        String nowYear = sdf.format(date);
        int nowYearInt = 0;
        try {
            nowYearInt = Integer.parseInt(nowYear);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Years run from 2000 to the current year inclusive, one entry each; if the current year
        // cannot be read or is at most 2001, end falls back to 18, giving 19 entries from 2000.
        int start = 2000;
        int end = nowYearInt - start;
        if (end <= 1) {
            end = 18;
        }
        for (int i = 0; i < end + 1; i++) {
            list.add(String.valueOf(start++));
        }
        return list;
    }

    public static List<String> getMonthList() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            list.add(i < 10 ? ("0" + i) : String.valueOf(i));
        }
        return list;
    }

    @SuppressLint("WrongConstant")
    public static List<String> getDayList(String year, String month) {
        // Parses "year-month" to find that month's length via getActualMaximum, which accounts for
        // leap years (28 or 29 for February); if parsing fails, the current month's length is
        // used.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(simpleDateFormat.parse(year + "-" + month));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int daySize = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= daySize; i++) {
            list.add(i < 10 ? ("0" + i) : String.valueOf(i));
        }
        return list;
    }

    /**
     * 判断两个日期的大小
     */
    public static boolean isDateBefore(String one, String two) {
        // Defaults to true, so empty or unparsable input and equal dates all count as before; only
        // yyyy-MM-dd days are compared, and false comes back only when one is strictly later than
        // two.
        boolean isBefore = true;
        if (!android.text.TextUtils.isEmpty(one) && !android.text.TextUtils.isEmpty(two)) {
            SimpleDateFormat oneSdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat twoSdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date onedate = oneSdf.parse(one);
                Date twodate = twoSdf.parse(two);
                if (onedate.after(twodate)) {
                    //前一个日期在后一个之后
                    isBefore = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isBefore;
    }

    /**
     * 字符串转日期
     */
    public static Date strToDate(String dateStr, String format) {
        // Returns null for empty or unparsable input; DateFormat.parse reads from the start and
        // ignores trailing text, so extra characters after a full match still parse.
        Date date = null;
        if (!android.text.TextUtils.isEmpty(dateStr)) {
            DateFormat df = new SimpleDateFormat(format);
            try {
                date = df.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static int getLastYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return c.get(Calendar.YEAR);
    }

    public static int getNextYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, +1);
        return c.get(Calendar.YEAR);
    }

    public static int getLastMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1; in January the previous month wraps to 12 of
        // the previous year.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getNextMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, +1);
        // In December the next month wraps to 1.
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * 日期字符串转展示字符串
     * 如果是当年则显示MM月dd日，其他年显示yyyy年MM月dd日 HH时mm分ss秒
     */
    public static String dateToString(String timeStr, String format) {
        // Unparsable text is returned unchanged; dates in the current year drop the year and time,
        // other years show the full date and time.
        Date date = strToDate(timeStr, format);
        if (date == null) {
            return timeStr;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM月dd日").format(date);
        } else {
            return new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(date);
        }

    }


    /**
     * 根据字符串时间返回跟当前时间进行时间差的判断
     * 如5分钟前、昨天、前天，更早则显示日期
     */
    public static String timeLogic(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        long nowMillis = calendar.getTimeInMillis();

        // Unparsable text is returned as given, before any comparison.
        Date date = strToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return dateStr;
        }
        calendar.setTime(date);
        long timeInMillis = calendar.getTimeInMillis();

        // Elapsed seconds. A time in the future, or exactly now, gives seconds <= 0, matches no range
        // below and falls through to the date display.
        long seconds = (nowMillis - timeInMillis) / 1000;

        // Each range is half-open and truncates: 59 s gives "59秒前", 125 s gives "2分钟前", 7200 s
        // gives "2小时前"; 24 to 48 hours elapsed is "昨天" and 48 to 72 hours is "前天", counted by
        // elapsed time, not calendar days.
        StringBuffer sb = new StringBuffer();
        //一分钟之内
        if (seconds > 0 && seconds < 60) {
            sb.append(seconds + "秒前");
            return sb.toString();
        }
        if (seconds >= 60 && seconds < 3600) {
            sb.append((seconds / 60) + "分钟前");
            return sb.toString();
        }
        if (seconds >= 3600 && seconds < 3600 * 24) {
            sb.append((seconds / 3600) + "小时前");
            return sb.toString();
        }
        if (seconds >= 3600 * 24 && seconds < 3600 * 24 * 2) {
            sb.append("昨天");
            return sb.toString();
        }
        if (seconds >= 3600 * 24 * 2 && seconds < 3600 * 24 * 3) {
            sb.append("前天");
            return sb.toString();
        }

        if (seconds >= 3600 * 24 * 3) {
            sb.append(dateToString(dateStr, "yyyy-MM-dd HH:mm:ss"));
            return sb.toString();
        }
        return dateToString(dateStr, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 根据时间戳字符串获取年龄
     */
    public static String getAgeTime(String birthday) {
        long birth;
        try {
            // birthday is an epoch-millisecond string; a non-numeric value, or a time not in the
            // past, gives "0天".
            birth = Long.parseLong(birthday);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0天";
        }
        Date date = new Date();
        long lt = date.getTime();
        long times = (lt - birth) / 1000;
        if (times <= 0) {
            return "0天";
        }

        // Months are 30-day blocks and years 365-day blocks, each truncated: 29 days gives "29天",
        // 45 days gives "1月", 400 days gives "1年".
        StringBuffer sb = new StringBuffer();
        //一天之内
        if (times > 0 && times < 3600 * 24) {
            sb.append("0天");
            return sb.toString();
        }

        //一月之内
        if (times >= 3600 * 24 && times < 3600 * 24 * 30) {
            sb.append((times / 3600 / 24) + "天");
            return sb.toString();
        }
        //一年内
        if (times >= 3600 * 24 * 30 && times < 3600 * 24 * 365) {
            sb.append((times / 3600 / 24 / 30) + "月");
            return sb.toString();
        } else {
            sb.append((times / 3600 / 24 / 365) + "年");
            return sb.toString();
        }
    }

    /**
     * 将Date类型转换为指定格式的时间字符串
     */
    public static String date2String(Date date, String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

}
