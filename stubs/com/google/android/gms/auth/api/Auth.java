/*
 * Stand-in for Google Sign-In's entry point (a sign-in service, not rebuilt here): GoogleSignInApi reads the sign-in
 * screen's result. The screen is the host's: its result intent carries an account id, or not.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        /** Null without an intent; a success, remembered as the last signed-in account, when it carries one. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String accountId = data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID);
            if (accountId == null) {
                return new GoogleSignInResult(null,
                        new Status(CommonStatusCodes.CANCELED, "The sign-in screen returned no account"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(accountId);
            GoogleSignIn.remember(account);
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    }
}
