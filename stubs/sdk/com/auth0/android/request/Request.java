// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.request;

import com.auth0.android.callback.Callback;

public interface Request<T, U> {
    void start(Callback<T, U> callback);
}
