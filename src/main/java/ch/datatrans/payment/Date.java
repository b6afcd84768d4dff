/*
 * Turns either year, month and day numbers or a date string into a single normalized string,
 * stored in formatted and read through getFormatted. Both constructors end in formatDate, which
 * always formats with pattern STRINGS[1], so the stored text has one layout whatever the input
 * was. Patterns and error messages come from STRINGS, filled by the static block when the class
 * loads.
 */
package ch.datatrans.payment;

import app.ssl.pinning.Helpers;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date wrapper class that keeps the date as a formatted string.
 * 
 */
public class Date {

    private static final String[] STRINGS;

    /**
     * Set exactly once, by formatDate, at the end of either constructor.
     */
    private String formatted;

    // decodes the obfuscated string table
    static {
        // Fills four slots in order. Stage -1 stores slot 0, stages 0 and 1 store slots 1 and 2,
        // and stage 2 stores slot 3 and publishes the array. Each plain break leaves the inner
        // loop so the outer loop starts the next entry; only the last step uses break outer.
        String[] decoded = new String[4];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 66 : 90 : 70 : 118 : 53));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        if (stage != 1) {
                            if (stage != 2) {
                                decoded[slot] = value;
                                encoded = "";
                                stage = 0;
                                slot = 1;
                                break;
                            }
                            decoded[slot] = value;
                            STRINGS = decoded;
                            break outer;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        stage = 2;
                        slot = 3;
                        break;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    /**
     * month is 1-based and is shifted to Calendar's 0-based field, so month 3 sets Calendar.MONTH
     * to 2. Time-of-day fields keep the current time. Calendar is lenient by default, so day 31 in
     * a 30-day month rolls into the next month instead of failing.
     */
    public Date(int year, int month, int day) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        formatDate(calendar.getTime());
    }

    public Date(String strDate) {
        // Null input is rejected before any parsing.
        Helpers.requireNonNull(strDate, STRINGS[0]);
        // Tries pattern STRINGS[2] first and falls back to STRINGS[1]. IllegalArgumentException is
        // thrown only when both fail, so input in either layout is accepted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STRINGS[2]);
        java.util.Date date;
        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e1) {
            simpleDateFormat = new SimpleDateFormat(STRINGS[1]);
            try {
                date = simpleDateFormat.parse(strDate);
            } catch (ParseException e2) {
                throw new IllegalArgumentException(STRINGS[3]);
            }
        }
        formatDate(date);
    }

    /**
     * Stores the date as a formatted string.
     * 
     * @param date the date wrapped by this instance.
     */
    @SuppressWarnings("SameParameterValue")
    private void formatDate(java.util.Date date) {
        // Uses the JVM's default locale and time zone.
        formatted = new SimpleDateFormat(STRINGS[1]).format(date);
    }

    protected String getFormatted() {
        return formatted;
    }

}
