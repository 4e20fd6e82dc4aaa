package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

/**
 * Opens the app, where ads can be removed, from the no-ads row, and closes this screen.
 */
class NoAdsClickListener implements View.OnClickListener {

    private final DataPrivacyActivity activity;

    NoAdsClickListener(DataPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
