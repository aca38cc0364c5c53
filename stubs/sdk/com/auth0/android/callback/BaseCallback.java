// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.callback;

public interface BaseCallback<T, U> extends Callback<T, U> {
}
