/*
 * Creates and formats OffsetDateTime values fixed to UTC: now, epoch seconds and local date-times
 * all get offset zero, and format writes millisecond text ending in a literal Z.
 */
package com.zennorel.common.util.time;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class OffsetDateTimeFactory {
    /**
     * Z is a quoted literal, not an offset pattern, so format converts to UTC first.
     */
    private static final String STANDARD_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static OffsetDateTime now() {
        // Reads the system clock with a zero offset, whatever the JVM's default zone.
        return OffsetDateTime.now(Clock.systemUTC());
    }

    public static OffsetDateTime fromString(String dateTime) {
        // parse requires an offset in the text, such as Z or +01:00.
        return OffsetDateTime.parse(dateTime);
    }

    public static String format(OffsetDateTime dateTime) {
        return dateTime.withOffsetSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern(STANDARD_PATTERN));
    }

    public static OffsetDateTime fromEpochSeconds(long epochSeconds) {
        return OffsetDateTime.of(LocalDateTimeFactory.fromEpochSeconds(epochSeconds), ZoneOffset.UTC);
    }

    public static OffsetDateTime of(LocalDateTime localDateTime) {
        // The local date-time is taken as UTC wall time, not converted from any other zone.
        return OffsetDateTime.of(localDateTime, ZoneOffset.UTC);
    }
}
