/*
 * Static text helpers for phone numbers, dates, splitting and durations. Both date methods share
 * one lazily created Calendar and month-name table, and are synchronized because each call
 * overwrites that shared calendar.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class TextUtil {

    private static Calendar calendar;
    private static String[] monthNames;

    private TextUtil() {
    }

    public static String normalizePhone(String number) {

        if (number == null) {
            return null;
        }

        // The country code comes from the stored preferences.
        String countryCode = Bootstrap.getPreferences().countryCode;

        boolean codeStartsWithOne = (countryCode != null && countryCode.startsWith("1"));

        // && binds before ||. A number starting with "+" is returned as is. With a country code
        // starting with "1", so is any number shorter than 11 characters or starting with "1".
        // Example: code "1" keeps "5551234", while code "44" turns "4420" into "+4420".
        if (codeStartsWithOne && (number.length() < 11 || number.startsWith("1")) || number.startsWith("+")) {
            return number;
        }

        return new StringBuffer().append("+").append(number).toString();
    }

    public static String digitsOnly(String str) {

        if (str == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        int cnt = str.length();

        for (int k = 0; k < cnt; k++) {

            char c = str.charAt(k);

            // Keeps digits only and drops zeros until a nonzero digit has been kept. Example:
            // "+0044 20" becomes "4420", and "000" becomes "".
            if ((c > '0' || c == '0' && result.length() > 0) && c <= '9') {
                result.append(c);
            }
        }

        return result.toString();
    }

    private static void initCalendar() {

        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // The key is used exactly as spelled. Month names are split on commas and indexed by
        // Calendar.MONTH, 0 to 11.
        monthNames = splitByToken(Messages.getMessage("Calanendar.Months"), ",");
    }

    public static synchronized String formatDateTime(long timestamp) {

        if (calendar == null) {
            initCalendar();
        }

        StringBuffer buffer = new StringBuffer();

        calendar.setTime(new Date(timestamp));

        int minutes = calendar.get(Calendar.MINUTE);

        // Gives day/month/year hour:minute, padding only the minutes to two digits, so 9 past 7
        // prints as "7:09".
        buffer.append(calendar.get(Calendar.DAY_OF_MONTH)).append('/').append(calendar.get(Calendar.MONTH) + 1).append('/').append(calendar.get(Calendar.YEAR)).append(' ').append(calendar.get(Calendar.HOUR_OF_DAY)).append(':').append(new StringBuffer().append((minutes >= 10) ?
            "" : "0").append(minutes).toString());

        return buffer.toString();
    }

    public static synchronized String formatRelativeDate(long timestamp) {

        if (calendar == null) {
            initCalendar();
        }

        StringBuffer buffer = new StringBuffer();
        Calendar cal = calendar;

        cal.setTime(new Date(timestamp));

        // These fields are read first because the same calendar is reset to today's midnight just
        // below.
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        // Timestamps after today's midnight show the time with the hour space-padded; older ones
        // show the month name and day.
        boolean shortForm = timestamp > calendar.getTime().getTime();

        if (shortForm) {

            buffer.append((hour < 10) ? " " : "").append(hour).append(':').append(new StringBuffer().append((
                    minute >= 10) ?
                "" : "0").append(
                    minute).toString()
                );

        } else {
            // The space that pads days under 10 goes before the month name, not before the day.
            buffer.append((dayOfMonth < 10) ? " " : "").append(monthNames[month]).append(' ').append(dayOfMonth);
        }

        return buffer.toString();
    }

    public static String[] splitByToken(String str, String delim) {

        // Null or empty input gives an empty array.
        if (str == null || str.length() == 0) {
            return new String[0];
        }

        DelimitedTokenizer tok = new DelimitedTokenizer(str, delim, false);

        Vector tokens = new Vector(tok.countTokens());

        while (tok.hasMoreElements()) {
            tokens.addElement(tok.nextToken());
        }

        String[] result = new String[tokens.size()];

        tokens.copyInto(result);

        return result;
    }

    // empty fields, including one after a trailing delimiter, become null entries
    public static String[] splitByChar(String str, char delim) {

        if (str == null || str.length() == 0) {
            return new String[0];
        }

        // Example: "a,,b," yields "a", null, "b", null, and ",a" yields null, "a".
        Vector tokens = new Vector();
        int cur = 0;

        while (true) {

            int next;
            String token;

            if ((next = str.indexOf(delim, cur)) == cur) {
                token = null;

            } else if (next == -1) {
                token = str.substring(cur);

            } else {
                token = str.substring(cur, next);
            }

            tokens.addElement(token);

            if (next == -1) {
                break;
            }

            // A delimiter in the last position adds one more null entry and ends the loop.
            if ((cur = next + 1) == str.length()) {
                tokens.addElement(null);

                break;
            }
        }

        String[] result = new String[tokens.size()];

        tokens.copyInto(result);

        return result;
    }

    public static String formatDuration(int total) {

        // Splits the total into units of 60 plus a remainder padded to two digits: 125 gives
        // "2:05", and 60 gives "1:00".
        final int minutes = total % 60;
        final int hours = total / 60;

        return new StringBuffer().append(hours).append(":").append((minutes == 0) ?
            "00" : new StringBuffer().append((minutes > 9) ? "" : "0").append(minutes).toString()).toString();
    }
}
