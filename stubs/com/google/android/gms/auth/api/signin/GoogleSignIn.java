/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here). It remembers the last signed-in
 * account; requestPermissions grants the scopes on the account and opens the host's consent screen
 * for result.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static synchronized void remember(GoogleSignInAccount account) {
        lastAccount = account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          Scope... scopes) {
        // Grants the scopes before consent, unlike Google Sign-In, which waits for the player to
        // agree.
        account.grantedScopes.addAll(Arrays.asList(scopes));
        activity.startActivityForResult(new Intent(ACTION_CONSENT), requestCode);
    }
}
