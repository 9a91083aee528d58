/*
 * Converts a timestamp string of the form yyyy-MM-dd'T'HH:mm:ss into a yyyy/MM/dd date string, and
 * returns an empty string when parsing fails.
 */
package com.solvilix.community.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String convertDate(String rawDate){
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat formatter;
        String retDate = "";
        try {
            Date date = parser.parse(rawDate);
            // The parser is reused as the formatter by swapping its pattern, so
            // "2014-03-05T10:20:30" becomes "2014/03/05".
            formatter = parser;
            formatter.applyPattern("yyyy/MM/dd");
            retDate = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retDate;
    }
}
