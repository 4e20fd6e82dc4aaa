// Part of the Google Sign-In stand-in (see GoogleSignIn): the local account; its ID token is its email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getIdToken() {
        return email;
    }
}
