// Stand-in for the real SDK here: only the members the app calls.
package com.auth0.android.authentication;

public class AuthenticationException extends RuntimeException {
    public AuthenticationException(String code, String description) {
        super(code + ": " + description);
    }
}
