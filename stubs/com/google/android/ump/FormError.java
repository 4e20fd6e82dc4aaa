package com.google.android.ump;

/** Stand-in for the consent SDK's (UMP) FormError (ad service, not served); the stand-in never reports one. */
public class FormError {
}
