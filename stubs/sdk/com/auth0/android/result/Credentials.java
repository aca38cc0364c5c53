// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.result;

public class Credentials {
    private final String accessToken;

    public Credentials(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
