package com.fendefen.fastingtime.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

/**
 * Lays a drawable over the screen's window background, darkened by a black filter of the given
 * opacity (0 to 100).
 */
public class BackgroundHelper {
    public static void applyBackground(Activity activity, int drawableId, double opacity) {
        Drawable[] layers = {
                ContextCompat.getDrawable(activity, drawableId),
                new ColorDrawable(new DurationConverter().getFilterColor(opacity))
        };
        activity.getWindow().setBackgroundDrawable(new LayerDrawable(layers));
    }
}
