/*
 * Creates ZonedDateTime values in UTC from the clock, from epoch seconds or from a local
 * date-time, and parses and prints the ISO zoned form.
 */
package com.zennorel.common.util.time;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class ZonedDateTimeFactory {

    public static ZonedDateTime now() {
        return ZonedDateTime.now(Clock.systemUTC());
    }

    public static ZonedDateTime fromString(String dateTime) {
        return ZonedDateTime.parse(dateTime);
    }

    public static String format(ZonedDateTime dateTime) {
        // ISO_ZONED_DATE_TIME appends the zone ID in brackets when it differs from the offset, so
        // the output parses back through fromString.
        return dateTime.format(DateTimeFormatter.ISO_ZONED_DATE_TIME);
    }

    public static ZonedDateTime fromEpochSeconds(long epochSeconds) {
        return ZonedDateTime.of(LocalDateTimeFactory.fromEpochSeconds(epochSeconds), ZoneOffset.UTC);
    }

    public static ZonedDateTime of(LocalDateTime localDateTime) {
        return ZonedDateTime.of(localDateTime, ZoneOffset.UTC);
    }
}
