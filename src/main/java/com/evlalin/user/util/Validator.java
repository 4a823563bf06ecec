package com.evlalin.user.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Checks and conversions of input strings.
 */
public class Validator {

    private static final Pattern PERSON_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final Pattern PERSON_NO = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final int[] NO_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String NO_CHECKS = "10X98765432";

    /**
     * True for null or "".
     */
    public static boolean isStringNULL(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A Chinese personal name of 2 to 20 characters; a minority name may use "·".
     */
    public static boolean isPersonName(String name) {
        return name != null && name.length() >= 2 && name.length() <= 20 && PERSON_NAME.matcher(name).matches();
    }

    /**
     * A resident ID number: 15 digits, or 18 characters whose last one is the check code.
     */
    public static boolean isPersonNO(String no) {
        if (no == null || !PERSON_NO.matcher(no).matches()) {
            return false;
        }
        if (no.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * NO_WEIGHTS[i];
        }
        return Character.toUpperCase(no.charAt(17)) == NO_CHECKS.charAt(sum % 11);
    }

    /**
     * The int value of a number string, 0 when it is none.
     */
    public static int IsNum(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A money amount with two decimals, e.g. "12.5" gives "12.50"; "0.00" when it is no number.
     */
    public static String BigDecimalString(String str) {
        try {
            return new BigDecimal(str.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }
}
