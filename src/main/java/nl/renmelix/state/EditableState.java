/*
 * Contract for editing a copy of T: getters and setters for name, locale, image and timestamp,
 * flags that report changes, and commit, which returns the edited T.
 */
package nl.renmelix.state;

import android.net.Uri;
import android.os.Parcelable;

/**
 * An editable copy of T (name and image); commit returns the edited T.
 */
public interface EditableState<T> extends Parcelable {

    boolean isChanged();

    boolean isChangedImage();

    T commit();

    String getName();

    /**
     * EditViewFragment enforces this as an input limit only when it is above zero.
     */
    int getMaxNameLength();

    int getMinNameLength();

    String getImageURL();

    String getLastModified();

    Uri getLocalUri();

    String getLocale();

    boolean includeLocale();

    boolean isNew();

    boolean isReadOnly();

    void setImageURL(String imageURL);

    void setLastModified(String lastModified);

    void setLocale(String locale);

    void setLocalUri(Uri localUri);

    void setName(String name);
}
