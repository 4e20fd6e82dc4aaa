package com.fendefen.fastingtime;

import android.view.View;

/**
 * The sign-out button: signs out of Firebase and Google, forgets the loaded slots and shows the
 * sign-in panel again.
 */
public class SignOutListener implements View.OnClickListener {
    private final CloudActivity activity;

    public SignOutListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.firebaseAuth.signOut();
        activity.signInClient.signOut();
        activity.firebaseUser = null;
        activity.backupSlots = null;
        activity.refreshView();
    }
}
