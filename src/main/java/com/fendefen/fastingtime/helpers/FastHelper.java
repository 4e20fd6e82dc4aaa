/*
 * Splits the span between two ZonedDateTime values into years, months, days, hours, minutes and
 * seconds, and formats chosen units for display. A summary call stores its endpoints in fields,
 * takes raw field-by-field differences, then runs the reduce chain, where each negative unit
 * borrows from the next larger one up to years. getCustomSummary then folds disabled units into
 * smaller enabled ones through the carry steps. getValueForCustomType reads the stored units and
 * the mode-based helpers need the mode set by getCustomSummary, so they belong after that call;
 * each instance holds only its last result.
 */
package com.fendefen.fastingtime.helpers;

import android.content.Context;

import com.fendefen.fastingtime.AppResources;
import com.fendefen.fastingtime.models.Summary;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

public class FastHelper {
    /**
     * Either summary, which enables every unit, or custom: followed by unit letters; Y years, M
     * months, D days, h hours, m minutes, s seconds, with case telling months from minutes.
     */
    private String _customMode;
    private ZonedDateTime _summaryFrom;
    private ZonedDateTime _summaryTo;
    /**
     * Working units of the last computed span; the reduce and carry methods rewrite them in place.
     */
    private int years = 0;
    private int months = 0;
    private int days = 0;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    /**
     * When days are disabled, moves them into the largest enabled unit among hours, minutes and
     * seconds, then zeroes them; with none of those enabled the days are dropped. Example:
     * custom:m with 1 day gives 1440 minutes.
     */
    private void carryDays() {
        if (!hasCustomType("D")) {
            if (hasCustomType("h"))
                hours += days * 24;
            else if (hasCustomType("m"))
                minutes += days * 60 * 24;
            else if (hasCustomType("s"))
                seconds += days * 60 * 60 * 24;
            days = 0;
        }
    }

    /**
     * Runs after carryDays, so days already folded into hours move on too: custom:m with 1 day and
     * 2 hours ends at 1560 minutes.
     */
    private void carryHours() {
        if (!hasCustomType("h")) {
            if (hasCustomType("m"))
                minutes += hours * 60;
            else if (hasCustomType("s"))
                seconds += hours * 60 * 60;
            hours = 0;
        }
    }

    private void carryMinutes() {
        if (!hasCustomType("m")) {
            if (hasCustomType("s"))
                seconds += minutes * 60;
            minutes = 0;
        }
    }

    /**
     * Pads to two digits: 7 gives 07, 12 gives 12.
     */
    private String convertToLabel(long value) {
        if (value >= 10)
            return "" + value;
        else
            return "0" + value;
    }

    /**
     * A mode starting with custom must contain a colon, and the text after it is searched for the
     * letter; any other mode enables a unit only when it is exactly summary. Example: custom:D;h;m
     * enables D, h and m but not M.
     */
    private boolean hasCustomType(String type) {
        if (_customMode.startsWith("custom"))
            return _customMode.split(":")[1].contains(type);
        else
            return _customMode.equals("summary");
    }

    /**
     * Borrows a day as 24 hours, then lets reduceMonths repair days if that borrow made them
     * negative.
     */
    private void reduceDays() {
        if (hours < 0) {
            days--;
            hours += 24;
            reduceMonths();
        }
    }

    private void reduceHours() {
        if (minutes < 0) {
            hours--;
            minutes += 60;
            reduceDays();
        }
    }

    /**
     * Start of the chain for seconds: one negative seconds value can ripple borrows up through
     * minutes, hours, days and months to years.
     */
    private void reduceMinutes() {
        if (seconds < 0) {
            minutes--;
            seconds += 60;
            reduceHours();
        }
    }

    /**
     * Rebuilds days from the calendar instead of adding a fixed month length: the days left in the
     * month before _summaryTo's month after the earlier endpoint's day, floored at zero, plus the
     * later endpoint's day. Example: the 15th to the 10th two months later, with 28 days in the
     * month before the end, gives 28 - 15 + 10 = 23 days and months drops from 2 to 1.
     */
    private void reduceMonths() {
        if (days < 0) {
            ZonedDateTime dateHigher, dateLower;
            // Ordering the endpoints lets the same arithmetic run when to is earlier than from.
            if (_summaryTo.isAfter(_summaryFrom)) {
                dateHigher = _summaryTo;
                dateLower = _summaryFrom;
            } else {
                dateHigher = _summaryFrom;
                dateLower = _summaryTo;
            }

            LocalDate dt = LocalDate.from(_summaryTo);
            LocalDate lastDayInMonth = dt.withDayOfMonth(1).minusDays(1);
            int lastDay = lastDayInMonth.getDayOfMonth();
            days = lastDay - dateLower.getDayOfMonth();
            // Example: the 15th at 10:00 to the 15th at 09:00 two months later borrows an hour
            // first, then gives 28 - 15 - 1 + 15 = 27 days and 23 hours.
            if (dateHigher.getDayOfMonth() == dateLower.getDayOfMonth())
                days -= 1;
            if (days < 0)
                days = 0;
            days += dateHigher.getDayOfMonth();

            months--;
            reduceYears();
        }
    }

    /**
     * Top of the chain: years have nothing to borrow from, so a negative value stays.
     */
    private void reduceYears() {
        if (months < 0) {
            years--;
            months += 12;
        }
    }

    /**
     * Returns seconds, not days: the span between the instants minus 86400 for each Saturday or
     * Sunday met while stepping a day at a time from the adjusted start. The arguments are swapped
     * when needed, so order does not matter. Example: Monday 09:00 to the next Monday 09:00 is
     * 604800 seconds with one Saturday and one Sunday, giving 432000, five days.
     */
    public long calculateWeekdaysBetween(ZonedDateTime first, ZonedDateTime second) {
        ZonedDateTime start = first;
        ZonedDateTime end = second;

        if (!end.isAfter(start)) {
            ZonedDateTime temp = end;
            end = start;
            start = temp;
        }

        int day = start.getDayOfWeek().getValue();
        // DayOfWeek runs Monday 1 to Sunday 7, so 8 - day moves a Saturday start ahead 2 days and
        // a Sunday start 1 day, to just after Monday's midnight.
        if (day >= DayOfWeek.SATURDAY.getValue())
            start = start
                    .plusDays(8 - day)
                    .withHour(0).withMinute(0).withSecond(1);

        day = end.getDayOfWeek().getValue();
        // A weekend end moves back to Friday 23:59:59, 1 day for Saturday and 2 for Sunday.
        if (day >= DayOfWeek.SATURDAY.getValue())
        {
            end = end
                    .minusDays(day - DayOfWeek.FRIDAY.getValue())
                    .withHour(23).withMinute(59).withSecond(59);
        }

        // Both ends inside one weekend cross after adjustment and give 0.
        if (start.isAfter(end)) return 0;

        long fullDiff = getSecondsBetween(start, end);
        long weekendDays = 0L;
        while (start.isBefore(end)) {
            int daysOfWeek = start.getDayOfWeek().getValue();
            if (daysOfWeek >= DayOfWeek.SATURDAY.getValue()) {
                weekendDays++;
            }
            start = start.plusDays(1L);
        }

        return (fullDiff - (weekendDays * 86400));
    }

    /**
     * Stores the mode and endpoints for the accessors, picks raw differences by which of years and
     * months are enabled, borrows, then carries disabled smaller units downward.
     */
    public Summary getCustomSummary(
            ZonedDateTime from, ZonedDateTime to, String custom) {
        _customMode = custom;
        _summaryTo = to;
        _summaryFrom = from;

        if (hasCustomType("Y") && hasCustomType("M")) {
            years = to.getYear() - from.getYear();
            months = to.getMonthValue() - from.getMonthValue();
            days = to.getDayOfMonth() - from.getDayOfMonth();
        } else if (hasCustomType("Y") && !hasCustomType("M")) {
            years = to.getYear() - from.getYear();
            months = 0;
            // Moving from into to's year makes days a within-year distance. Example: day 69 of a
            // year to day 36 three years later gives 3 years and -33 days; the start lies later in
            // its year, so years becomes 2 and days gains the length of the year before the moved
            // start, 365 here, ending at 332.
            ZonedDateTime fromCopy = from.withYear(to.getYear());
            days = to.getDayOfYear() - fromCopy.getDayOfYear();
            // An end earlier in its year than the start borrows a year, not a month.
            if (fromCopy.isAfter(to)) {
                years--;
                days += (int) ChronoUnit.DAYS.between(from.withYear(to.getYear() - 1).toLocalDate(), fromCopy.toLocalDate());
            }
        } else if (!hasCustomType("Y") && hasCustomType("M")) {
            years = 0;
            // Whole years are counted as months, so 1 year 2 months becomes 14 months before
            // borrowing.
            months = (to.getYear() - from.getYear()) * 12;
            months += to.getMonthValue() - from.getMonthValue();
            days = to.getDayOfMonth() - from.getDayOfMonth();
        } else {
            // Pinning both dates to the same 01:01:01 in the system zone makes the count depend
            // only on calendar dates; the time difference comes from the hour, minute and second
            // fields below.
            ZonedDateTime d0 = ZonedDateTime.of(
                    from.getYear(), from.getMonthValue(), from.getDayOfMonth(),
                    1, 1, 1, 1, ZoneId.systemDefault());
            ZonedDateTime d1 = ZonedDateTime.of(
                    to.getYear(), to.getMonthValue(), to.getDayOfMonth(),
                    1, 1, 1, 1, ZoneId.systemDefault());
            days = (int) ChronoUnit.DAYS.between(d0, d1);
            months = 0;
            years = 0;
        }

        // Plain differences that may be negative; the reduce chain below repairs them.
        hours = to.getHour() - from.getHour();
        minutes = to.getMinute() - from.getMinute();
        seconds = to.getSecond() - from.getSecond();

        // reduceYears first clears negative months from the raw difference, then each later call
        // starts at a smaller unit and borrows upward.
        reduceYears();
        reduceMonths();
        reduceDays();
        reduceHours();
        reduceMinutes();

        // Carrying runs largest to smallest so disabled days can pass through disabled hours into
        // minutes or seconds.
        carryDays();
        carryHours();
        carryMinutes();

        Summary result = new Summary();
        result.years = years;
        result.months = months;
        result.days = days;
        result.hours = hours;
        result.minutes = minutes;
        result.seconds = seconds;

        return result;
    }

    /**
     * Counts the non-blank entries between semicolons after custom:, so custom:D;h;m gives 3; any
     * mode without that prefix, summary included, counts as all 6 units.
     */
    public int getCustomTypeCount() {
        if (_customMode.startsWith("custom:")) {
            String[] items = _customMode.split(":")[1].split(";");

            int result = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) continue;
                if (items[i].trim().equals("") ||
                        items[i].equals(";")) continue;
                result++;
            }

            return result;
        } else
            return 6;
    }

    public String getLabelForCustomType(String type, Context context) {
        String label = "";
        switch (type) {
            case "Y":
                label = context.getString(AppResources.string.counterSummaryYears);
                break;
            case "M":
                label = context.getString(AppResources.string.counterSummaryMonths);
                break;
            case "D":
                label = context.getString(AppResources.string.counterSummaryDays);
                break;
            case "h":
                label = context.getString(AppResources.string.counterSummaryHours);
                break;
            case "m":
                label = context.getString(AppResources.string.counterSummaryMinutes);
                break;
            case "s":
                label = context.getString(AppResources.string.counterSummarySeconds);
                break;
        }

        return label;
    }

    /**
     * Returns the nth enabled unit, counting from 1, from years down to seconds, or an empty
     * string when nth is above the count. Example: with custom:D;h;m, nth 2 gives h.
     */
    public String getNthBiggestCustomType(int nth) {
        if (nth > getCustomTypeCount()) return "";

        int count = 0;
        if (hasCustomType("Y")) {
            count++;
            if (count == nth) return "Y";
        }
        if (hasCustomType("M")) {
            count++;
            if (count == nth) return "M";
        }
        if (hasCustomType("D")) {
            count++;
            if (count == nth) return "D";
        }
        if (hasCustomType("h")) {
            count++;
            if (count == nth) return "h";
        }
        if (hasCustomType("m")) {
            count++;
            if (count == nth) return "m";
        }

        if (hasCustomType("s")) {
            count++;
            if (count == nth) return "s";
        }

        return "";
    }

    public long getSecondsBetween(ZonedDateTime first, ZonedDateTime second) {
        return ChronoUnit.SECONDS.between(first, second);
    }

    /**
     * Same borrow chain as getCustomSummary with every unit kept and no carry; the stored mode is
     * left unchanged.
     */
    public Summary getSummary(ZonedDateTime from, ZonedDateTime to) {
        _summaryFrom = from;
        _summaryTo = to;

        years = to.getYear() - from.getYear();
        months = to.getMonthValue() - from.getMonthValue();
        days = to.getDayOfMonth() - from.getDayOfMonth();
        hours = to.getHour() - from.getHour();
        minutes = to.getMinute() - from.getMinute();
        seconds = to.getSecond() - from.getSecond();

        reduceYears();
        reduceMonths();
        reduceDays();
        reduceHours();
        reduceMinutes();

        Summary result = new Summary();
        result.years = years;
        result.months = months;
        result.days = days;
        result.hours = hours;
        result.minutes = minutes;
        result.seconds = seconds;

        return result;
    }

    /**
     * Reads the units left by the last summary call; unknown letters give an empty string.
     */
    public String getValueForCustomType(String type) {
        switch (type) {
            case "Y":
                return convertToLabel(years);
            case "M":
                return convertToLabel(months);
            case "D":
                return convertToLabel(days);
            case "h":
                return convertToLabel(hours);
            case "m":
                return convertToLabel(minutes);
            case "s":
                return convertToLabel(seconds);
        }

        return "";
    }

    public double daysToHours(double days) {
        return days * 24;
    }

    /**
     * Maps a display slot from 1 to 6 to whether it is used for a given unit count: 2 units fill
     * slots 2 and 5, 3 add slot 4, 4 add slot 1, 5 add slot 6 and 6 add slot 3; other positions
     * are never used.
     */
    public boolean isPositionEnabled(int position,
                                     int customTypeCount) {
        if (position == 1)
            return customTypeCount >= 4;
        else if (position == 2)
            return customTypeCount >= 2;
        else if (position == 3)
            return customTypeCount == 6;
        else if (position == 4)
            return customTypeCount >= 3;
        else if (position == 5)
            return customTypeCount >= 2;
        else if (position == 6)
            return customTypeCount >= 5;
        return false;
    }

    public double minutesToHours(double minutes) {
        return minutes / 60;
    }

    /**
     * Fractional result: 5400 seconds gives 1.5 hours.
     */
    public double secondsToHours(double seconds) {
        return seconds / 3600;
    }
}
