// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.authentication.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.callback.Callback;
import com.auth0.android.result.Credentials;

/** Keeps the access token in shared preferences; callbacks run on the main thread. */
public class SecureCredentialsManager {
    private static final String KEY = "com.auth0.access_token";
    private final SharedPreferencesStorage storage;

    public SecureCredentialsManager(Context context, AuthenticationAPIClient client, SharedPreferencesStorage storage) {
        this.storage = storage;
    }

    public void saveCredentials(Credentials credentials) {
        // Saves only the access token, unencrypted; the real manager stores all the credentials
        // encrypted.
        storage.prefs.edit().putString(KEY, credentials.getAccessToken()).commit();
    }

    public void getCredentials(Callback<Credentials, CredentialsManagerException> callback) {
        String token = storage.prefs.getString(KEY, null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null)
                callback.onSuccess(new Credentials(token));
            else
                callback.onFailure(new CredentialsManagerException("No Credentials were previously set."));
        });
    }

    public boolean hasValidCredentials() {
        // Checks presence only; the real check also weighs expiry and a refresh token.
        return storage.prefs.getString(KEY, null) != null;
    }

    public void clearCredentials() {
        storage.prefs.edit().remove(KEY).commit();
    }
}
