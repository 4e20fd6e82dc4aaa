package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

/**
 * Opens the app from the unlock button, and closes this screen.
 */
class UnlockClickListener implements View.OnClickListener {

    private final WidgetConfigurationActivity activity;

    UnlockClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
