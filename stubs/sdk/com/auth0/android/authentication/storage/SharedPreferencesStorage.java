// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.authentication.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage {
    final SharedPreferences prefs;

    public SharedPreferencesStorage(Context context) {
        prefs = context.getSharedPreferences("com.auth0.authentication.storage", Context.MODE_PRIVATE);
    }
}
