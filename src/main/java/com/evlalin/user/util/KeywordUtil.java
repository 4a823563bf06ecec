/*
 * Colours every literal occurrence of a keyword in a text, for example in search results.
 */
package com.evlalin.user.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {

    /**
     * The text with every occurrence of keyword in the given colour.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        if (Validator.isStringNULL(keyword)) {
            return s;
        }
        // quote makes regex characters in the keyword match literally, so "a.b" matches only
        // "a.b". Matches do not overlap, and each one gets its own span.
        Matcher m = Pattern.compile(Pattern.quote(keyword)).matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
