package com.fendefen.fastingtime;

import android.widget.CompoundButton;

/**
 * Analytics checked means analytics are enabled: stores analyticsDisabled as the opposite.
 */
class AnalyticsListener implements CompoundButton.OnCheckedChangeListener {

    private final DataPrivacyActivity activity;

    AnalyticsListener(DataPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.preferencesEditor.putBoolean("analyticsDisabled", !checked).apply();
    }
}
