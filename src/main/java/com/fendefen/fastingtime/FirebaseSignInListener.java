package com.fendefen.fastingtime;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;

/**
 * Firebase sign-in with the Google account: on success the user is kept and the slots load;
 * otherwise the sign-in failure Snackbar shows.
 */
public class FirebaseSignInListener implements OnCompleteListener<AuthResult> {
    private final CloudActivity activity;

    public FirebaseSignInListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            activity.firebaseUser = activity.firebaseAuth.getCurrentUser();
            activity.refreshView();
        } else {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.google_sign_in_failed), Snackbar.LENGTH_SHORT).show();
        }
    }
}
