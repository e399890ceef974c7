/*
 * Stand-in for Google Sign-In's options: g, the games sign-in, and a Builder from it (b() then c()
 * builds). The stand-in sign-in service asks for nothing more, so the options carry nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions g = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions c() {
            return new GoogleSignInOptions();
        }
    }
}
