/*
 * Static helpers that normalise phone numbers and render timestamps for display. The date methods
 * share one calendar and month-name table, built on first use. They are synchronized because each
 * call resets that shared calendar's time.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Utility methods for formatting phone numbers and dates.
 */
public final class Formatter {
    private static Calendar calendar;

    private static String[] monthNames;

    private Formatter() {
    }

    /**
     * Adds a leading plus unless the number already has one. When the configured country code
     * starts with 1, it also skips the plus for numbers under 11 characters or starting with 1.
     * Example: code 1 with a 10-digit number stays unchanged, while code 44 with 4477001 becomes
     * +4477001.
     */
    public static String withCountryCode(String mobile) {
        if (mobile == null) {
            return null;
        }
        SettingsRecord settings = Bootstrap.getPreferences();
        String code = settings.countryCode;
        boolean codeStartsWithOne = code != null && code.startsWith("1");
        boolean skipPlus = codeStartsWithOne && (mobile.length() < 11 || mobile.startsWith("1"));
        skipPlus = skipPlus || mobile.startsWith("+");
        if (!skipPlus) {
            mobile = "+" + mobile;
        }
        return mobile;
    }

    /**
     * Keeps digits 1 to 9 and only the zeros that follow a kept digit, so leading zeros and all
     * other characters drop out; for example, +0049 171 gives 49171.
     */
    public static String digitsOnly(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if ((c > '0' || (c == '0' && buffer.length() > 0)) && c <= '9') {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public static String withPlus(String s) {
        if (s == null) {
            return null;
        }
        return s.startsWith("+") ? s : "+" + s;
    }

    private static void initCalendar() {
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Month names come as one comma-separated localized string, indexed from 0 like
        // Calendar.MONTH.
        monthNames = split(Messages.getMessage("Calanendar.Months"), ",");
    }

    public static synchronized String formatDateTime(long datetime) {
        if (calendar == null) {
            initCalendar();
        }
        StringBuffer buffer = new StringBuffer();
        int minute;
        // Prints day, 1-based month and year unpadded, then the hour unpadded and the minute
        // padded to two digits; for example, minute 7 prints as :07.
        calendar.setTime(new Date(datetime));
        minute = calendar.get(Calendar.MINUTE);
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH)).append('/');
        buffer.append(calendar.get(Calendar.MONTH) + 1).append('/');
        buffer.append(calendar.get(Calendar.YEAR)).append(' ');
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY)).append(':');
        buffer.append(minute < 10 ? "0" : "").append(minute);
        return buffer.toString();
    }

    public static synchronized String formatDate(long datetime) {
        if (calendar == null) {
            initCalendar();
        }
        StringBuffer buffer = new StringBuffer();
        int day, month, hour, minute;

        // These fields are read first because the calendar is then reused to build the cutoff.
        calendar.setTime(new Date(datetime));
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The cutoff is the current time with hour and minute zeroed. Later timestamps show the
        // time and earlier ones the month name and day, each with a leading space when its number
        // is a single digit.
        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        if (datetime > calendar.getTime().getTime()) {
            if (hour < 10) {
                buffer.append(' ');
            }
            buffer.append(hour).append(':');
            buffer.append(minute < 10 ? "0" : "").append(minute);
        } else {
            if (day < 10) {
                buffer.append(' ');
            }
            buffer.append(monthNames[month]).append(' ').append(day);
        }
        return buffer.toString();
    }

    public static String[] split(String text, String separator) {
        // Null or empty text gives an empty array rather than one empty token.
        if (text == null || text.length() == 0) {
            return new String[] {};
        }
        DelimitedTokenizer tokens = new DelimitedTokenizer(text, separator, false);
        Vector list = new Vector(tokens.countTokens());
        while (tokens.hasMoreElements()) {
            list.addElement(tokens.nextToken());
        }
        String[] chunks = new String[list.size()];
        list.copyInto(chunks);
        return chunks;
    }
}
