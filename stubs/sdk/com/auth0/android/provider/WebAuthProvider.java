// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;

/** Logout of the local user always succeeds. */
public class WebAuthProvider {
    public static LogoutBuilder logout(Auth0 auth0) {
        return new LogoutBuilder();
    }

    public static class LogoutBuilder {
        public LogoutBuilder withScheme(String scheme) {
            return this;
        }

        public void start(Context context, Callback<Void, AuthenticationException> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
        }
    }
}
