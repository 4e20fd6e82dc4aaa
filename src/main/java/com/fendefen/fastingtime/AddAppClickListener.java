package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

/**
 * Opens the app from the add button when there are no fasts, and closes this screen.
 */
class AddAppClickListener implements View.OnClickListener {

    private final WidgetConfigurationActivity activity;

    AddAppClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
