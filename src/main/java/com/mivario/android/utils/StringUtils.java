/*
 * Static helpers for text, dates and the clipboard. Date values are epoch seconds unless the
 * parameter is in milliseconds. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads. The relative-time labels read string resources through the application
 * instance, so that instance must exist before they are called. formatDate(long) measures its
 * "today" and "yesterday" labels from the midnight that getTodaysTimestampSeconds returns.
 */
package com.mivario.android.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, which fits in an int.
     */
    public static final int DAY_TIME = 24 * 60 * 60 * 1000;// 一天的毫秒
    /**
     * Filled by the first call to getTimeZone and then returned as is, so a later change of the
     * default zone is not picked up.
     */
    private static String mTimeZone;
    public final static String TIME_PATTERN_DATE_CN = "yyyy年MM月dd日";
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(@Nullable final CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(@Nullable final CharSequence str) {
        return !isEmpty(str);
    }

    public static String getTimeZone() {
        // 首次获取后缓存
        if (mTimeZone == null || isEmpty(mTimeZone)) {
            final TimeZone tz = TimeZone.getDefault();
            mTimeZone = tz.getID();
        }
        return mTimeZone;
    }

    /**
     * The string is whole seconds since the epoch, times 1000; "60" becomes 60,000 ms. Formatting
     * uses the US locale. Returns null for empty input, and also when parsing or the pattern
     * fails, because the exception is caught and only printed.
     */
    public static String formatDate(String timeTotalSeconds, String pattern) {
        try {
            if (!TextUtils.isEmpty(timeTotalSeconds)) {
                Date date = new Date(Long.parseLong(timeTotalSeconds.trim()) * 1000);
                SimpleDateFormat simpleDate = new SimpleDateFormat(pattern, Locale.US);
                return simpleDate.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Takes milliseconds and uses the default locale. Unlike the string overload, a bad pattern
     * throws to the caller.
     */
    public static String formatDate(long timeMilies, String pattern) {
        Date date = new Date(timeMilies);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Takes seconds as a string, like the two-argument string form, but catches nothing: a null or
     * non-numeric time throws.
     */
    public static String formatDate(String time, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale)
                .format(new Date(Long.parseLong(time.trim()) * 1000));
    }

    /**
     * Loads the resource string and fills its format placeholders with args.
     */
    public static String format(int stringResId, Object... args) {
        String s = MivaRioApplication.getInstance().getString(stringResId);
        return String.format(s, args);
    }

    /**
     * 返回今天零点的时间戳
     * 
     * @return
     */
    public static long getTodaysTimestampSeconds() {
        // The calendar starts at the current moment in the default zone. Clearing hour, minute,
        // second and millisecond moves it back to local midnight, and the result is then divided
        // down to seconds.
        Calendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime() / 1000;
    }

    /**
     * 返回某天零点的时间戳
     * 
     * @param date
     * @return
     */
    public static long getSpecificDayTimestampSeconds(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        return getSpecificDayTimestampSeconds(year, month, day);
    }

    /**
     * 返回某天零点的时间戳
     * 
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static long getSpecificDayTimestampSeconds(int year, int month, int day) {
        // Month is zero-based as in Calendar.MONTH (0 is January). Milliseconds are left at the
        // current value, but the integer division by 1000 drops them.
        Calendar c = new GregorianCalendar();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime().getTime() / 1000;
    }

    /**
     * Get a human readable string from a Unix timestamp
     * 
     * @param longTimeInSeconds
     * @return
     */
    public static String formatDate(long longTimeInSeconds) {
        Context context = MivaRioApplication.getInstance();
        long time = (longTimeInSeconds * 1000);
        long curTime = System.currentTimeMillis();
        long today = getTodaysTimestampSeconds() * 1000;
        // Yesterday's boundary is 24 hours before today's midnight.
        long yesterday = getTodaysTimestampSeconds() * 1000 - DAY_TIME;
        String smsTime;

        if (time >= today) {
            smsTime = context.getString(R.string.time_date_today);
        } else if (time >= yesterday) {
            smsTime = context.getString(R.string.time_date_yesterday);
        } else {
            // Elapsed seconds are integer-divided first, then divided into days as a float, and
            // 0.99 is added so almost any fraction rounds up. For example, 36 hours gives 1.5 +
            // 0.99 = 2.49, which is cast to 2.
            float days = (float) ((curTime - time) / 1000) / 3600 / 24 + (float) 0.99;
            smsTime = context.getString(R.string.time_day, (int) days);
        }
        return smsTime;

    }

    /**
     * 某时间之前的内容，如几天，几小时之前
     * 
     * @param longTime //
     *            正数
     * @return
     */
    public static String formatTime(long longTime) {
        return formatTime(MivaRioApplication.getInstance(), longTime, TIME_PATTERN_DATE_CN);
    }

    /**
     * 某时间之前的内容，如几天，几小时之前
     * 
     * @param longTime //
     *            正数
     * @return
     */
    public static String formatTime(Context context, long longTime, String timePattern) {
        // The value is compared with currentTimeMillis, so it is in milliseconds.
        long time = (longTime);
        long curTime = System.currentTimeMillis();

        // 秒
        long distance = (curTime - time) / 1000;

        // Ranges in seconds: 10 or less is "just now", 11 to 59 gives seconds, under 3600 gives
        // minutes (150 gives 2), under 86400 gives hours, and under a week gives days. Anything
        // older is formatted with the pattern. A future time gives a negative distance, which
        // lands on "just now".
        return distance <= 10 ? context.getString(R.string.time_just_now) : (distance < 60 && distance > 10) ? context
                .getString(R.string.time_second, distance) : distance < 3600 ? context.getString(
                R.string.time_minute, distance / 60) : distance < 86400 ? context.getString(
                R.string.time_hour, distance / 3600) : (distance < 86400 * 7) ? context.getString(
                R.string.time_day, distance / 86400) : formatDate(
                time,
                timePattern);

    }

    /**
     * 去掉首尾空白及末尾的指定字符
     * 
     * @param text
     * @param character
     * @return
     */
    public static String trimEnd(String text, char character) {
        // Null or empty text is returned unchanged.
        if (isNotEmpty(text)) {
            String normalizedText = text.trim();
            // Walks back from the last character. For " a,, " with ',', the trimmed text is "a,,",
            // the walk stops at 'a', and the result is "a". If every character matches, the result
            // is "".
            int index = normalizedText.length() - 1;
            while (index >= 0) {
                if (normalizedText.charAt(index) != character) {
                    // Trimming again also removes whitespace that sat before the stripped
                    // characters, as in "a ,".
                    text = normalizedText.substring(0, index + 1).trim();
                    return text;
                }
                index--;
            }
            text = "";
        }
        return text;
    }

    /**
     * 如同String.join, 只拼接startIndex到endIndex之间的元素
     * 
     * @param array
     * @param separator
     * @param startIndex
     * @param endIndex
     * @return
     */
    public static String join(Object[] array, char separator, int startIndex,
            int endIndex) {
        if (array == null) {
            return "";
        }
        // endIndex is exclusive, so an empty or reversed range returns "".
        int bufSize = (endIndex - startIndex);
        if (bufSize <= 0) {
            return "";
        }
        // Capacity guess only: the first element's length plus one for the separator (16 if that
        // element is null), times the count.
        int itemLength = (array[startIndex] == null ? 16 : array[startIndex]
                .toString().length()) + 1;
        bufSize *= itemLength;

        StringBuilder buf = new StringBuilder(bufSize);
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            // A null element adds nothing but keeps its separator: ["a", null, "b"] with ',' gives
            // "a,,b".
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
    
    public static boolean copyToClipboard(Context context, String text) {
        // Uses the android.content ClipboardManager text setter. The method returns true whatever
        // happens.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        return true;
    }
    
    public static String getClipBoard(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the clipboard text trimmed, or null when the clipboard is empty.
        if (!TextUtils.isEmpty(cmb.getText())) {
            return cmb.getText().toString().trim();
        } else {
            return null;
        }
    }
}
