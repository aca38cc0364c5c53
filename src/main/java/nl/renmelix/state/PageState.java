package nl.renmelix.state;

import android.content.Context;
import android.os.Parcelable;

/**
 * Header and page-title contract of a screen.
 */
public interface PageState extends Parcelable {

    int pageIndex();

    CharSequence pageTitle(Context context);

    String headerTitle();

    String headerSubTitle();

    default String headerImage() {
        return null;
    }

    default String headerImageSignature() {
        return null;
    }

    /**
     * Placeholder drawable of the header image, 0 for none.
     */
    default int headerPlaceHolder() {
        return 0;
    }
}
