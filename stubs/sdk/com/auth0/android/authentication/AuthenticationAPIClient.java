// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.authentication;

import android.os.Handler;
import android.os.Looper;

import com.auth0.android.Auth0;
import com.auth0.android.request.Request;
import com.auth0.android.result.UserProfile;

/** userInfo answers from the local access token "local-<uid>" without a server. */
public class AuthenticationAPIClient {
    public AuthenticationAPIClient(Auth0 auth0) {
    }

    public Request<UserProfile, AuthenticationException> userInfo(String accessToken) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken.startsWith("local-")) {
                String uid = accessToken.substring("local-".length());
                callback.onSuccess(new UserProfile(uid, "Local User", uid, null));
            } else {
                callback.onFailure(new AuthenticationException("invalid_token", "unknown access token"));
            }
        });
    }
}
