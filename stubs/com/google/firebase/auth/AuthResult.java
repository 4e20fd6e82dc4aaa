// Part of the Firebase Authentication stand-in (see FirebaseAuth): what a sign-in answers with.
package com.google.firebase.auth;

public interface AuthResult {
}
