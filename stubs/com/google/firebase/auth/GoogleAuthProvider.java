// Part of the Firebase Authentication stand-in (see FirebaseAuth): turns a Google ID token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
