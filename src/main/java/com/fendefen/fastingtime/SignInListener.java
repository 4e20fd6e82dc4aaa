package com.fendefen.fastingtime;

import android.view.View;

/**
 * The sign-in button: starts Google sign-in; its answer comes back to onActivityResult.
 */
public class SignInListener implements View.OnClickListener {
    private final CloudActivity activity;

    public SignInListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(activity.signInClient.getSignInIntent(), activity.signInRequestCode);
    }
}
