// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android;

import android.content.Context;

/** The local sign-in needs no client id or domain. */
public class Auth0 {
    public Auth0(Context context) {
    }
}
