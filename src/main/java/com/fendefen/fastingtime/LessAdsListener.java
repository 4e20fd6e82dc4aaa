package com.fendefen.fastingtime;

import android.widget.CompoundButton;

/**
 * Less ads checked means personal data is used: stores the flag and sets moreAds opposite.
 */
class LessAdsListener implements CompoundButton.OnCheckedChangeListener {

    private final DataPrivacyActivity activity;

    LessAdsListener(DataPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.preferencesEditor.putBoolean("personalDataDisabled", !checked).apply();
        activity.refreshSwitches();
    }
}
