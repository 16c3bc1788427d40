/*
 * Computes instants as epoch milliseconds, either from calendar fields in a zone or as now shifted
 * by a fixed amount. Public factories create a builder at the current time or at the epoch, apply
 * one private shift method, and call build. Second, minute and hour shifts add fixed millisecond
 * counts with overflow-checked arithmetic. Day, month and year shifts go through ZonedDateTime in
 * the given zone, so calendar lengths and offset changes are respected. A builder changes its
 * single field in place and returns itself.
 */
package com.zennorel.common.util.time;

import com.google.common.base.Function;

import java.sql.Date;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class InstantBuilder {
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int MILLISECONDS_PER_MINUTE = 60000;
    private static final int MILLISECONDS_PER_HOUR   = 3600000;

    /**
     * Milliseconds since the Unix epoch; every shift method rewrites this field.
     */
    private long timeMillis;

    private InstantBuilder(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public static InstantBuilder from(LocalDate date, ZoneId timeZone) {
        // If midnight falls in a daylight-saving gap in that zone, ZonedDateTime moves it forward
        // by the gap length, so the result is the first valid instant of that day.
        return fromEpochSeconds(ZonedDateTime.of(date, LocalTime.MIDNIGHT, timeZone).toEpochSecond());
    }

    public static InstantBuilder from(Date date, ZoneId timeZone) {
        return from(date.toLocalDate(), timeZone);
    }

    public static InstantBuilder from(int year, int month, int day, int hour, int minute, int second, ZoneId timeZone) {
        // Nanoseconds are fixed at zero, so the result is whole seconds; invalid fields such as
        // month 13 throw DateTimeException.
        return fromEpochSeconds(ZonedDateTime.of(year, month, day, hour, minute, second, 0, timeZone).toEpochSecond());
    }

    public static Instant nowPlusSeconds(long seconds) {
        return fromNow().plusSeconds(seconds).build();
    }

    public static Instant nowMinusSeconds(long seconds) {
        return fromNow().minusSeconds(seconds).build();
    }

    public static Instant nowPlusMinutes(long minutes) {
        return fromNow().plusMinutes(minutes).build();
    }

    public static Instant nowMinusMinutes(long minutes) {
        return fromNow().minusMinutes(minutes).build();
    }

    public static Instant nowPlusHours(long hours) {
        return fromNow().plusHours(hours).build();
    }

    public static Instant nowMinusHours(long hours) {
        return fromNow().minusHours(hours).build();
    }

    public static Instant nowPlusDays(long days, ZoneId timeZone) {
        return fromNow().plusDays(days, timeZone).build();
    }

    public static Instant nowMinusDays(long days, ZoneId timeZone) {
        return fromNow().minusDays(days, timeZone).build();
    }

    public static Instant nowPlusMonths(long months, ZoneId timeZone) {
        return fromNow().plusMonths(months, timeZone).build();
    }

    public static Instant nowMinusMonths(long months, ZoneId timeZone) {
        return fromNow().minusMonths(months, timeZone).build();
    }

    public static Instant nowPlusYears(long years, ZoneId timeZone) {
        return fromNow().plusYears(years, timeZone).build();
    }

    public static Instant nowMinusYears(long years, ZoneId timeZone) {
        return fromNow().minusYears(years, timeZone).build();
    }

    public Instant build() {
        return Instant.ofEpochMilli(this.timeMillis);
    }

    private static InstantBuilder fromNow() {
        return new InstantBuilder(System.currentTimeMillis());
    }

    private static InstantBuilder fromEpoch() {
        return new InstantBuilder(0);
    }

    private static InstantBuilder fromEpochMillis(long timeMillis) {
        return fromEpoch().plusMillis(timeMillis);
    }

    private static InstantBuilder fromEpochSeconds(long timeSeconds) {
        return fromEpoch().plusSeconds(timeSeconds);
    }

    private InstantBuilder plusMillis(long millis) {
        // addExact throws ArithmeticException instead of wrapping when the sum leaves the long
        // range.
        this.timeMillis = Math.addExact(this.timeMillis, millis);

        return this;
    }

    private InstantBuilder minusMillis(long millis) {
        this.timeMillis = Math.subtractExact(this.timeMillis, millis);

        return this;
    }

    private InstantBuilder plusSeconds(long seconds) {
        // Example: plusSeconds(90) adds 90 × 1000 = 90,000 ms; the multiplication is
        // overflow-checked as well.
        return plusMillis(Math.multiplyExact(seconds, MILLISECONDS_PER_SECOND));
    }

    private InstantBuilder minusSeconds(long seconds) {
        return minusMillis(Math.multiplyExact(seconds, MILLISECONDS_PER_SECOND));
    }

    private InstantBuilder plusMinutes(long minutes) {
        return plusMillis(Math.multiplyExact(minutes, MILLISECONDS_PER_MINUTE));
    }

    private InstantBuilder minusMinutes(long minutes) {
        return minusMillis(Math.multiplyExact(minutes, MILLISECONDS_PER_MINUTE));
    }

    private InstantBuilder plusHours(long hours) {
        // Hours are fixed 3,600,000 ms steps, unlike plusDays, so adding 24 hours across a
        // daylight-saving change ends an hour off the same wall-clock time.
        return plusMillis(Math.multiplyExact(hours, MILLISECONDS_PER_HOUR));
    }

    private InstantBuilder minusHours(long hours) {
        return minusMillis(Math.multiplyExact(hours, MILLISECONDS_PER_HOUR));
    }

    private InstantBuilder plusDays(long days, ZoneId timeZone) {
        // A day here is a calendar day in timeZone, so across a daylight-saving switch it can span
        // 23 or 25 hours while the local clock time stays the same.
        return withZonedDateTime(dateTime -> dateTime.plusDays(days), timeZone);
    }

    private InstantBuilder minusDays(long days, ZoneId timeZone) {
        return withZonedDateTime(dateTime -> dateTime.minusDays(days), timeZone);
    }

    private InstantBuilder plusMonths(long months, ZoneId timeZone) {
        // Month arithmetic clamps to the month end: the 31st plus one month in a 30-day month
        // gives the 30th.
        return withZonedDateTime(dateTime -> dateTime.plusMonths(months), timeZone);
    }

    private InstantBuilder minusMonths(long months, ZoneId timeZone) {
        return withZonedDateTime(dateTime -> dateTime.minusMonths(months), timeZone);
    }

    private InstantBuilder plusYears(long years, ZoneId timeZone) {
        return withZonedDateTime(dateTime -> dateTime.plusYears(years), timeZone);
    }

    private InstantBuilder minusYears(long years, ZoneId timeZone) {
        return withZonedDateTime(dateTime -> dateTime.minusYears(years), timeZone);
    }

    private InstantBuilder withZonedDateTime(Function<ZonedDateTime, ZonedDateTime> func, ZoneId timeZone) {
        // Milliseconds survive the round trip because ZonedDateTime keeps nanosecond precision and
        // toEpochMilli reads them back.
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(this.timeMillis), timeZone);

        this.timeMillis = func.apply(zonedDateTime).toInstant().toEpochMilli();

        return this;
    }

}
