// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.lock;

import android.content.Intent;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

/** Events as in Lock: 0 = cancelled, 1 = authenticated (extra "access_token"). */
public abstract class AuthenticationCallback {
    public static final int CANCELED = 0;
    public static final int AUTHENTICATION = 1;

    public abstract void onAuthentication(Credentials credentials);

    public abstract void onError(AuthenticationException error);

    public void onEvent(int event, Intent intent) {
        if (event == AUTHENTICATION)
            onAuthentication(new Credentials(intent.getStringExtra("access_token")));
    }
}
