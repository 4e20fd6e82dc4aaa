package com.google.android.ump;

/** Stand-in for the consent SDK's (UMP) ConsentRequestParameters (ad service, not served). */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
