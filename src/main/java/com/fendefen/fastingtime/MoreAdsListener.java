package com.fendefen.fastingtime;

import android.widget.CompoundButton;

/**
 * More ads checked means personal data is not used: stores the flag and sets lessAds opposite.
 */
class MoreAdsListener implements CompoundButton.OnCheckedChangeListener {

    private final DataPrivacyActivity activity;

    MoreAdsListener(DataPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.preferencesEditor.putBoolean("personalDataDisabled", checked).apply();
        activity.refreshSwitches();
    }
}
