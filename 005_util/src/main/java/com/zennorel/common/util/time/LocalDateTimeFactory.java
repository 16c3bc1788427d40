package com.zennorel.common.util.time;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class LocalDateTimeFactory {

    /**
     * The date-time in UTC of the given epoch seconds.
     */
    public static LocalDateTime fromEpochSeconds(long epochSeconds) {
        return LocalDateTime.ofEpochSecond(epochSeconds, 0, ZoneOffset.UTC);
    }
}
