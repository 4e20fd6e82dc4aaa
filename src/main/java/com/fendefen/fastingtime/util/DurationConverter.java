package com.fendefen.fastingtime.util;

import android.content.Context;
import android.graphics.Color;

import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.FastPeriod;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import java.text.NumberFormat;

/**
 * Converts durations (in seconds unless named otherwise) and gives the older screens their
 * defaults for icons, colours and backgrounds.
 */
public class DurationConverter {
    /** The icon a new fast gets. */
    public int iconResource() {
        return R.mipmap.ic_launcher;
    }

    /** The colour a new fast gets. */
    public int colorResource() {
        return R.color.fastDefault;
    }

    public double toHours(long seconds) {
        return seconds / 3600.0;
    }

    public double toDays(long seconds) {
        return seconds / 86400.0;
    }

    /** Whole minutes, hours and days: 90 seconds give 1 minute. */
    public long toMinutes(int seconds) {
        return seconds / 60;
    }

    public long toHours(int seconds) {
        return seconds / 3600;
    }

    public long toDays(int seconds) {
        return seconds / 86400;
    }

    /** Groups digits in the device's locale, e.g. 1234 gives "1,234". */
    public String formatNumber(long number) {
        return NumberFormat.getInstance().format(number);
    }

    /**
     * An uploaded image from files/UploadImg, or a drawable by its entry name (bg_hike when the
     * fast has none).
     */
    public String getBackgroundUrl(Context context, Addiction addiction) {
        if (addiction != null && addiction.isCustomBackground)
            return "file://" + context.getFilesDir().getAbsolutePath() + "/UploadImg/" + addiction.customBackgroundName;
        String name = addiction == null || addiction.backgroundName == null ? "bg_hike" : addiction.backgroundName;
        return "android.resource://" + context.getPackageName() + "/drawable/" + name;
    }

    /** Black with an opacity of 0 to 100 percent, as an ARGB colour. */
    public int getFilterColor(double opacity) {
        return Color.argb((int) Math.round(opacity * 255 / 100), 0, 0, 0);
    }

    /** Seconds fasted so far in the fast's current session. */
    public double getFastedSeconds(Addiction addiction) {
        return Seconds.secondsBetween(addiction.startDate, DateTime.now()).getSeconds();
    }

    /** How much of the period the fasted seconds cover, in percent. */
    public int getProgressPercent(FastPeriod period, double fastedSeconds) {
        return (int) (fastedSeconds * 100 / period.durationSeconds);
    }

    /** A goal exists while the fast runs a session with a period of some length. */
    public boolean hasGoal(Addiction addiction, FastPeriod period) {
        return addiction.currentSession && period.durationSeconds > 0;
    }
}
