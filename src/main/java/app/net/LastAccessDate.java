/*
 * Holds a Date that is either parsed from text or given directly, with kind recording which
 * constructor ran. Text is read and written with the pattern yyyy/MM/dd HH:mm:ss in GMT and the US
 * locale, so a parsed value prints back in the same form.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LastAccessDate {

    // 0: created from a formatted string and printed in that format; 1: created from a Date.
    public final int kind;
    public final Date date;

    public LastAccessDate(final String text) {
        this.kind = 0;
        final TimeZone timeZone = TimeZone.getTimeZone("GMT");
        final Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        final DateFormat shortDateFormat =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale);
        shortDateFormat.setTimeZone(timeZone);

        // A ParseException leaves parsed null, so malformed text ends in the
        // IllegalArgumentException below instead.
        Date parsed = null;
        try {
            parsed = shortDateFormat.parse(text);
        } catch (final ParseException e) {
        }

        if (null == parsed) {
            final String msg = Intrinsics.stringPlus("LastAccessDate can not format Date from ", text);
            throw new IllegalArgumentException(msg);
        }

        this.date = parsed;
    }


    public LastAccessDate(final Date date) {
        this.kind = 1;
        this.date = date;
    }


    @Override
    public String toString() {
        // An instance built from a Date (kind 1) is not formatted and prints as Object's default
        // text.
        if (this.kind != 0) {
            return super.toString();
        }
        final TimeZone timeZone = TimeZone.getTimeZone("GMT");
        final Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");

        final String formattedString;
        Date date = this.date;
        TimeZone tz = timeZone;

        Intrinsics.checkNotNullParameter(date, "date");

        // The Calendar and the formatter both use GMT, so text parsed as 03:04:05 prints again as
        // 03:04:05 whatever the device's zone.
        final Calendar cal = Calendar.getInstance(tz, locale);
        cal.setTime(date);

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale);

        formatter.setTimeZone(tz);

        formattedString = formatter.format(cal.getTime());
        Intrinsics.checkNotNullExpressionValue(formattedString, "formatter.format(cal.time)");
        return formattedString;
    }
}
