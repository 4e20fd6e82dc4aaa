package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

/**
 * The premium button: premium is bought in the app's main screens, so it opens them.
 */
public class PremiumListener implements View.OnClickListener {
    private final CloudActivity activity;

    public PremiumListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
