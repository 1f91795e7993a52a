/*
 * Converts between Date and epoch milliseconds through one shared instance, mapping null to null
 * in both directions rather than throwing.
 */
package app.db.convert;

import java.util.Date;

/**
 * Converts between {@link Date} and epoch milliseconds.
 */
public final class DateMillisConverter {
    public static final DateMillisConverter INSTANCE = new DateMillisConverter();

    private DateMillisConverter() {}

    public final Long toMillis(Date date) {
        return date != null ? date.getTime() : null;
    }

    public final Date toDate(Long millis) {
        return millis != null ? new Date(millis.longValue()) : null;
    }
}
