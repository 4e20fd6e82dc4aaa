// Stand-in for Firebase Authentication (firebase-auth), which can't be had here: a Google credential
// signs in at once as a user whose uid and email are the account's email; kept while the app runs.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.idToken, credential.idToken, null);
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
