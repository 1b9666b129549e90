/*
 * Holds seven calendar fields exactly as given, with no normalising or range check, so 90 minutes
 * stays 90 minutes and negative values are kept. There is no setter, so a value never changes
 * after construction.
 */
package org.lannorio.wscaf.core.wsctx.types;

/**
 * A relative span of time, by calendar fields, used as the default timeout of new activities.
 */
public class Duration {

    private int years;
    private int months;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private int milliseconds;

    /**
     * A zero duration.
     */
    public Duration() {
        this(0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The arguments go from the largest unit to the smallest, and none is validated.
     */
    public Duration(int years, int months, int days, int hours,
                    int minutes, int seconds, int milliseconds) {
        this.years        = years;
        this.months       = months;
        this.days         = days;
        this.hours        = hours;
        this.minutes      = minutes;
        this.seconds      = seconds;
        this.milliseconds = milliseconds;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    /**
     * True when every field is zero.
     */
    public boolean isZero() {
        // Compares field by field, so 1 hour with -60 minutes is not zero even though the two
        // cancel out.
        return years == 0 && months == 0 && days == 0 && hours == 0
                && minutes == 0 && seconds == 0 && milliseconds == 0;
    }
}
