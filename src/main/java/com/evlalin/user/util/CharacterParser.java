/*
 * Turns a string into pinyin one char at a time. Each char that has a reading becomes its first
 * reading, in lowercase, without tone marks and with v for ü. Every other char is appended
 * unchanged. One format object is set up in the constructor and reused by every call.
 */
package com.evlalin.user.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin, e.g. "张三" gives "zhangsan"; other characters are kept.
 */
public class CharacterParser {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // chs must not be null. A polyphonic char maps to its first-listed reading only.
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // The library gives null for a char with no reading, such as a Latin letter or digit,
            // so that char is copied as is.
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
