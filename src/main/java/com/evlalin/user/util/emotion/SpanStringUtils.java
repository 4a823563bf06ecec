/*
 * Turns bracketed emoticon codes in a text into emoji and returns the result as a spannable for a
 * TextView. Each bracketed run is looked up in EMOTION_CLASSIC_MAP, whose codes keep their
 * insertion order. Unknown codes stay as typed. One variant also colours the first occurrence of a
 * given string in the converted text.
 */
package com.evlalin.user.util.emotion;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoticon codes of a text ("[微笑]") as their emoji.
 */
public class SpanStringUtils {

    /**
     * Map type 1: the classic emoticons, code to emoji.
     */
    public static final Map<String, String> EMOTION_CLASSIC_MAP = new LinkedHashMap<>();

    static {
        // Each pair is a code followed by its replacement text.
        String[][] pairs = {
                {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[哈哈]", "\uD83D\uDE02"},
                {"[害羞]", "\uD83D\uDE0A"}, {"[色]", "\uD83D\uDE0D"}, {"[亲亲]", "\uD83D\uDE18"},
                {"[调皮]", "\uD83D\uDE1C"}, {"[得意]", "\uD83D\uDE0E"}, {"[惊讶]", "\uD83D\uDE2E"},
                {"[流泪]", "\uD83D\uDE22"}, {"[大哭]", "\uD83D\uDE2D"}, {"[发怒]", "\uD83D\uDE21"},
                {"[尴尬]", "\uD83D\uDE05"}, {"[睡]", "\uD83D\uDE34"}, {"[疑问]", "\uD83E\uDD14"},
                {"[再见]", "\uD83D\uDC4B"}, {"[强]", "\uD83D\uDC4D"}, {"[OK]", "\uD83D\uDC4C"},
                {"[爱心]", "\u2764\uFE0F"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[礼物]", "\uD83C\uDF81"},
                {"[红包]", "\uD83E\uDDE7"}, {"[太阳]", "\u2600\uFE0F"}, {"[月亮]", "\uD83C\uDF19"},
        };
        for (String[] pair : pairs) {
            EMOTION_CLASSIC_MAP.put(pair[0], pair[1]);
        }
    }

    /**
     * Matches one bracket pair with at least one non-bracket char inside. So "[[微笑]" matches only
     * "[微笑]", and "[]" matches nothing.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * The map type, context and view are not used; only source decides the result.
     */
    public static SpannableString getEmotionContent(int emotionMapType, Context context, TextView tv, String source) {
        return new SpannableString(replaceCodes(source));
    }

    /**
     * As above, with the first occurrence of highlight (the "<name>：" of a reply) coloured.
     */
    public static SpannableString getEmotionContent(Context context, TextView tv, String source, String highlight) {
        String text = replaceCodes(source);
        SpannableString s = new SpannableString(text);
        // The search runs in the converted text, so the offsets line up after emoji replacements,
        // which may change the text length.
        int start = highlight == null ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), start, start + highlight.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    private static String replaceCodes(String source) {
        // A null source gives an empty text instead of an exception.
        if (source == null) {
            return "";
        }
        Matcher m = CODE.matcher(source);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String emoji = EMOTION_CLASSIC_MAP.get(m.group());
            // quoteReplacement keeps a $ or \ inside an unknown code from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(emoji != null ? emoji : m.group()));
        }
        // Appends the text after the last code, or the whole source when there are no codes.
        m.appendTail(sb);
        return sb.toString();
    }
}
