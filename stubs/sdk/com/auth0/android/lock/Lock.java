// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.auth0.android.Auth0;

/**
 * newIntent shows a dialog that signs in the local user "demo" (access token "local-demo")
 * or cancels (event 0); the returned Intent itself starts nothing.
 */
public class Lock {
    public static final String LOCAL_UID = "demo";
    private final AuthenticationCallback callback;

    private Lock(AuthenticationCallback callback) {
        this.callback = callback;
    }

    public static Builder newBuilder(Auth0 auth0, AuthenticationCallback callback) {
        return new Builder(callback);
    }

    public Intent newIntent(Activity activity) {
        Intent intent = new Intent("com.auth0.android.lock.LOCAL_SIGN_IN");
        // Unlike Lock, whose Intent opens its own sign-in activity, this stub shows its dialog as
        // soon as newIntent is called.
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setMessage("Sign in as the local user \"" + LOCAL_UID + "\"?")
                .setPositiveButton("Sign in", (d, w) -> callback.onEvent(AuthenticationCallback.AUTHENTICATION,
                        new Intent(intent).putExtra("access_token", "local-" + LOCAL_UID)))
                .setNegativeButton("Cancel", (d, w) -> d.cancel())
                .setOnCancelListener(d -> callback.onEvent(AuthenticationCallback.CANCELED, intent))
                .show();
        return intent;
    }

    public static class Builder {
        private final AuthenticationCallback callback;

        Builder(AuthenticationCallback callback) {
            this.callback = callback;
        }

        /**
         * These builder options are ignored here, while Lock applies them to its sign-in screen.
         */
        public Builder withScheme(String scheme) {
            return this;
        }

        public Builder withScope(String scope) {
            return this;
        }

        public Builder withAudience(String audience) {
            return this;
        }

        public Builder closable(boolean closable) {
            return this;
        }

        public Builder hideMainScreenTitle(boolean hide) {
            return this;
        }

        public Builder setShowTerms(boolean show) {
            return this;
        }

        public Lock build(Activity activity) {
            return new Lock(callback);
        }
    }
}
