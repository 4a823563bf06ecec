package com.evlalin.user.util.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static Object currentMonth() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * A date text read and written again with the pattern, e.g. "1990-1-1 0:0" with
     * "yyyy-MM-dd HH:mm" gives "1990-01-01 00:00". A text the pattern cannot read comes back as is.
     */
    public static String formateStringH(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
