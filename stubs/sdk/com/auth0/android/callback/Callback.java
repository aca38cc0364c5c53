// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.callback;

public interface Callback<T, U> {
    void onSuccess(T result);

    void onFailure(U error);
}
