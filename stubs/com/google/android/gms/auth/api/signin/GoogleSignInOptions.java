/*
 * Stand-in for Google Sign-In's options: DEFAULT_GAMES_SIGN_IN, and a Builder from it (b() then
 * build()). The stand-in sign-in service asks for nothing more, so the options carry nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions build() {
            // Keeps none of the given options, unlike Google Sign-In's Builder.
            return new GoogleSignInOptions();
        }
    }
}
