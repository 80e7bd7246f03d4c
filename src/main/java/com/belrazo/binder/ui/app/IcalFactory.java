/*
 * Parses an iCalendar recurrence rule into a RepeatEntity of frequency, interval and end date.
 * fromRRule splits the rule into KEY=value parts, keeps FREQ, INTERVAL and UNTIL and ignores any
 * other key, and parseDate reads UNTIL as a UTC date or date-time.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.calendar.RepeatEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads iCalendar data of meets: its provider turns a recurrence rule ("FREQ=WEEKLY;INTERVAL=2;UNTIL=20250101T000000Z")
 * into a {@link RepeatEntity}.
 */
public class IcalFactory {

    private final Provider mProvider = new Provider();

    public Provider getProvider() {
        return mProvider;
    }

    public static class Provider {

        /** The repeat of the rule, or null for no rule. A rule without FREQ never repeats. */
        public RepeatEntity fromRRule(String rrule) {
            if (rrule == null || rrule.isEmpty()) {
                return null;
            }
            int freq = RepeatEntity.FREQUENCY_TYPE_NEVER;
            int interval = 1;
            Date until = null;
            // A leading "RRULE:" is dropped first. When a key is given twice, its last value wins.
            for (String part : rrule.replaceFirst("^RRULE:", "").split(";")) {
                // The limit of 2 keeps any further '=' inside the value; a part with no '=' is
                // skipped.
                String[] kv = part.split("=", 2);
                if (kv.length < 2) {
                    continue;
                }
                if ("FREQ".equals(kv[0])) {
                    // The frequency is 1 plus the value's place in the list: DAILY gives 1, WEEKLY
                    // 2, YEARLY 4. A value not in the list gives 0.
                    freq = 1 + java.util.Arrays.asList("DAILY", "WEEKLY", "MONTHLY", "YEARLY").indexOf(kv[1]);
                } else if ("INTERVAL".equals(kv[0])) {
                    // A non-numeric INTERVAL throws NumberFormatException out of fromRRule.
                    interval = Integer.parseInt(kv[1]);
                } else if ("UNTIL".equals(kv[0])) {
                    until = parseDate(kv[1]);
                }
            }
            return new RepeatEntity(freq, interval, until);
        }

        private static Date parseDate(String value) {
            // "20250101T000000Z" (16 chars) takes the date-time pattern, and the trailing Z is
            // left unread; "20250101" takes the date-only one.
            SimpleDateFormat format = new SimpleDateFormat(value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd",
                    Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // An unreadable UNTIL leaves until null.
                return null;
            }
        }
    }
}
