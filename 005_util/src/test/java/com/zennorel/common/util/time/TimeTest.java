/*
 * Checks the time helpers against fixed instants in Europe/Oslo and UTC, plus relative "now"
 * builders. The chosen date, 31 March 2024, is when Oslo moves from UTC+1 to UTC+2, so midnight
 * and noon on that day have different offsets. Results based on the current time are compared with
 * a one-minute tolerance because the clock is read separately by the test and by the code.
 */
package com.zennorel.common.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class TimeTest {

    private static final ZoneId OSLO = ZoneId.of("Europe/Oslo");

    /**
     * The tolerance absorbs the gap between the test's own Instant.now() and the one taken inside
     * each builder.
     */
    private static void near(Instant expected, Instant actual) {
        assertTrue(Duration.between(expected, actual).abs().toMinutes() < 1, actual + " is not near " + expected);
    }

    @Test
    void instantBuilderAndInstantUtil() {
        // Noon on 31 March is already +02:00, so 12:00:05 local is 10:00:05Z.
        Instant noon = InstantBuilder.from(2024, 3, 31, 12, 0, 5, OSLO).build();

        assertEquals("2024-03-31T10:00:05Z", InstantUtil.toIso8601Format(noon));
        assertEquals(noon, InstantUtil.parseIso8601("2024-03-31T12:00:05+02:00"));
        // Midnight that day is still +01:00, so the start of 31 March is 23:00Z on the 30th.
        assertEquals(Instant.parse("2024-03-30T23:00:00Z"), InstantBuilder.from(LocalDate.of(2024, 3, 31), OSLO).build());
        assertEquals(Instant.parse("2024-03-30T23:00:00Z"), InstantBuilder.from(java.sql.Date.valueOf("2024-03-31"), OSLO).build());
        assertEquals(Instant.parse("2024-03-30T23:00:00Z"), InstantUtil.parseDateAtStartOfDay("2024-03-31", OSLO));
        assertEquals(2024, InstantUtil.getYear(noon, OSLO));
        assertEquals(3, InstantUtil.getMonth(noon, OSLO));
        assertEquals(31, InstantUtil.getDayOfMonth(noon, OSLO));
        assertEquals(12, InstantUtil.getHour(noon, OSLO));
        assertEquals(0, InstantUtil.getMinute(noon, OSLO));
        assertEquals(5, InstantUtil.getSecond(noon, OSLO));
        assertEquals(noon, InstantUtil.earliest(noon, noon.plusSeconds(1)));
        assertEquals(noon, InstantUtil.latest(noon.minusSeconds(1), noon));
        // A round trip through a long and back yields the same instant.
        assertEquals(noon, InstantUtil.toInstantOrNull(InstantUtil.toLongOrNull(noon)));
        // Text without an offset is rejected rather than given a default zone.
        assertThrows(DateTimeParseException.class, () -> InstantUtil.parseIso8601("2024-03-31T12:00:05"));

        Instant now = Instant.now();
        near(now.plusSeconds(30), InstantBuilder.nowPlusSeconds(30));
        // 90 minutes is 5400 seconds.
        near(now.minusSeconds(90 * 60), InstantBuilder.nowMinusMinutes(90));
        near(now.plus(Duration.ofHours(5)), InstantBuilder.nowPlusHours(5));
        // Days, months and years are added in the zone, so an offset change in the span is taken
        // into account.
        near(now.atZone(OSLO).minusDays(2).toInstant(), InstantBuilder.nowMinusDays(2, OSLO));
        near(now.atZone(OSLO).plusMonths(1).toInstant(), InstantBuilder.nowPlusMonths(1, OSLO));
        near(now.atZone(OSLO).minusYears(1).toInstant(), InstantBuilder.nowMinusYears(1, OSLO));
        near(now, Instant.ofEpochSecond(InstantUtil.nowEpochSecond()));
    }

    @Test
    void offsetAndZonedDateTimeFactories() {
        LocalDateTime local = LocalDateTime.of(2024, 1, 2, 3, 4, 5);

        assertEquals(local.atOffset(ZoneOffset.UTC), OffsetDateTimeFactory.fromEpochSeconds(local.toEpochSecond(ZoneOffset.UTC)));
        assertEquals(local.atZone(ZoneOffset.UTC), ZonedDateTimeFactory.fromEpochSeconds(local.toEpochSecond(ZoneOffset.UTC)));
        // The offset format prints milliseconds (.000); the zoned format below does not.
        assertEquals("2024-01-02T03:04:05.000Z", OffsetDateTimeFactory.format(OffsetDateTimeFactory.of(local)));
        assertEquals("2024-01-02T03:04:05Z", ZonedDateTimeFactory.format(ZonedDateTimeFactory.of(local)));
        assertEquals(local.atOffset(ZoneOffset.ofHours(2)), OffsetDateTimeFactory.fromString("2024-01-02T03:04:05+02:00"));
        // Formatting converts to UTC: 03:04:05 at +02:00 becomes 01:04:05Z.
        assertEquals("2024-01-02T01:04:05.000Z", OffsetDateTimeFactory.format(OffsetDateTimeFactory.fromString("2024-01-02T03:04:05+02:00")));
        // On 2 January Oslo is at +01:00, so the parsed value equals the local time placed in that
        // zone.
        assertEquals(local.atZone(OSLO), ZonedDateTimeFactory.fromString("2024-01-02T03:04:05+01:00[Europe/Oslo]"));
        assertEquals(ZoneOffset.UTC, OffsetDateTimeFactory.now().getOffset());
        // normalized turns a fixed-offset zone such as UTC into ZoneOffset.UTC, so the comparison
        // holds for either form.
        assertEquals(ZoneOffset.UTC, ZonedDateTimeFactory.now().getZone().normalized());
    }
}
