/*
 * Static helpers that construct a NotificationChannel and a BulletSpan from the given arguments,
 * alongside an empty no-argument method.
 */
package nl.renmelix.wk2014_base;

import android.app.NotificationChannel;
import android.text.style.BulletSpan;

public final class AdManager$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static BulletSpan m(int i, int i2, int i3) {
        return new BulletSpan(i, i2, i3);
    }
}
