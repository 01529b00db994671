package com.tang.app.life.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UiHelper {
    private UiHelper() {

    }

    public static int dip2Px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Percent-encodes, as UTF-8, every character of a URL that is not ASCII. ASCII characters,
     * the URL's own ':', '/', '?', '&' and '=' among them, are kept, so the link still works.
     */
    public static String toUTF_8(String str) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            int codePoint = str.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            sb.append(codePoint < 0x80 ? ch : URLEncoder.encode(ch, "UTF-8"));
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
