/*
 * Static helpers that read calendar fields of an instant in a zone, convert between instants,
 * epoch numbers and ISO-8601 text, and pick the earlier or later of two instants.
 */
package com.zennorel.common.util.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class InstantUtil {

    public static String toIso8601Format(Instant instant) {

        // ISO_INSTANT prints in UTC with a trailing Z and only as many fraction digits as needed,
        // so whole seconds print with no fraction.
        return DateTimeFormatter.ISO_INSTANT.format(instant);
    }

    public static int getYear(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getYear();
    }

    public static int getMonth(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getMonthValue();
    }

    public static int getDayOfMonth(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getDayOfMonth();
    }

    public static int getHour(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getHour();
    }

    public static int getMinute(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getMinute();
    }

    public static int getSecond(Instant instant, ZoneId timeZone) {

        return ZonedDateTime.ofInstant(instant, timeZone).getSecond();
    }

    public static Long toLongOrNull(Instant time) {

        return time == null ? null : time.toEpochMilli();
    }

    public static Instant earliest(Instant i1, Instant i2) {

        // When both are equal, i2 is returned; a null i1 throws NullPointerException from
        // isBefore.
        return i1.isBefore(i2) ? i1 : i2;
    }

    public static Instant latest(Instant i1, Instant i2) {

        Objects.requireNonNull(i1, "First Instant is null");
        Objects.requireNonNull(i2, "Second Instant is null");

        // When both are equal, i1 is returned.
        return i1.isBefore(i2) ? i2 : i1;
    }

    public static long nowEpochMilli() {

        return System.currentTimeMillis();
    }

    public static long nowEpochSecond() {

        // Integer division truncates, so 1,999 ms gives 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static Instant toInstantOrNull(Long epochMilli) {

        return epochMilli == null ? null : Instant.ofEpochMilli(epochMilli);
    }

    public static Instant parseIso8601(String string) {

        // The text must carry an offset such as Z or +02:00; a bare date, or a date-time with no
        // offset, fails with DateTimeParseException.
        return Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(string));
    }

    public static Instant parseDateAtStartOfDay(String string, ZoneId timeZone) {

        // The parsed date is placed at midnight in timeZone through InstantBuilder.from.
        return InstantBuilder.from(LocalDate.parse(string, DateTimeFormatter.ISO_DATE), timeZone).build();
    }
}
