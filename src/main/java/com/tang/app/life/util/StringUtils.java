package com.tang.app.life.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {

    }

    /** The text struck through, for an old price. */
    public static CharSequence toDeleteString(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The time left until endtime, a Unix time in seconds, as "X天X小时X分"; "已结束" once it has
     * passed. Text that is not a number is returned as it is.
     */
    public static String dateToString(String endtime) {
        long end;
        try {
            end = Long.parseLong(endtime.trim());
        } catch (NumberFormatException e) {
            return endtime;
        }
        long left = end - System.currentTimeMillis() / 1000;
        if (left <= 0) {
            return "已结束";
        }
        long days = left / (24 * 3600);
        long hours = left % (24 * 3600) / 3600;
        long minutes = left % 3600 / 60;
        return days + "天" + hours + "小时" + minutes + "分";
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE_NUMBER.matcher(mobile).matches();
    }
}
