// Stand-in for the real SDK here: only the members the app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** No consent form is required: the listener is told at once, without an error. */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
