/*
 * Filters edits to a money field so it holds only digits and one decimal point. It also refuses a
 * leading "0" or "." in an empty field and any value above Integer.MAX_VALUE. Returning "" drops
 * the typed text, returning dest's replaced slice keeps the old text, and returning source accepts
 * it.
 */
package com.evlalin.user.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {

    Pattern mPattern;

    private static final String POINTER = ".";
    private static final String ZERO = "0";
    private static final int POINTER_LENGTH = 2;
    private static final int MAX_VALUE = Integer.MAX_VALUE;

    public CashierInputFilter() {
        //"([0-9]|\\.)*"为一个正则表达式，可实现对只含有数字和小数点的字符串匹配
        mPattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // source 要输入的字符串  start 开始位置  end 结束位置 dest 输入之前文本框内容
        String sourceText = source.toString();
        String destText = dest.toString();

        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = mPattern.matcher(source);
        //已经输入小数点的情况下，只能输入数字
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(POINTER)) {  //只能输入一个小数点
                    return "";
                }
                //小数点后最多能输入两位
                int index = destText.indexOf(POINTER);
                // Example: dest "1.23" with the cursor at the end gives dend 4, index 1, length 3
                // > 2, so a third decimal is refused; dest "1.2" gives length 2 and the digit is
                // accepted.
                int length = dend - index;
                if (length > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            //没有输入小数点的情况下，可以输入小数点和数字
            if (!matcher.matches()) {
                return "";
            } else {
                // A "0" or "." as the first character of an empty field is refused.
                if ((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)) {
                    return "";
                }
                // Pasted text such as "1.2.3" has differing first and last point positions and is
                // dropped.
                if (sourceText.indexOf(POINTER) != sourceText.lastIndexOf(POINTER)) {  //只能输入一个小数点
                    return "";
                }
            }
        }
        //验证输入金额的大小
        double sumText = Double.parseDouble(destText + sourceText);
        if (sumText > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }

}
