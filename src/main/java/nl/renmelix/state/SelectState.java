/*
 * Holds the shared state of list-selection pages: a view key, a parent key, a header title and
 * subtitle, and a search flag. Subclasses add a Parcelable CREATOR and a getData implementation.
 * This base writes and reads the five values in one fixed order, so the parcel constructor and
 * writeToParcel must change together.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;

import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;

import org.apache.commons.lang3.StringUtils;

abstract public class SelectState implements PageState, FragmentState<List<ItemDataProvider>> {

    public String key;
    public String parentKey;
    public String title;
    public String subTitle;
    public boolean enableSearch;

    /**
     * The argument order is view id first, then parent id.
     */
    public SelectState(String theViewId, String theParentViewId, String theTitle, String theSubTitle, boolean theEnableSearch) {
        key = theViewId;
        parentKey = theParentViewId;
        title = theTitle;
        subTitle = theSubTitle;
        enableSearch = theEnableSearch;
    }

    public SelectState(Parcel in) {
        key = in.readString();
        parentKey = in.readString();
        title = in.readString();
        // A null subtitle is written as an empty string, and an empty string read back becomes
        // null, so both "" and null arrive as null after a round trip.
        subTitle = StringUtils.defaultIfEmpty(in.readString(), null);
        // The flag travels as the text "true" or "false"; any other string parses as false.
        enableSearch = Boolean.parseBoolean(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(parentKey);
        dest.writeString(title);
        dest.writeString(StringUtils.defaultString(subTitle));
        dest.writeString(Boolean.toString(enableSearch));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public CharSequence pageTitle(Context theContext) {
        return null;
    }

    @Override
    public String headerTitle() {
        return title;
    }

    @Override
    public String headerSubTitle() {
        return subTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectState state = (SelectState) o;
        // Identity is only the concrete class plus key and parent key; title, subtitle and the
        // search flag are ignored. key must be non-null, while parentKey may be null.
        return key.equals(state.key) && Objects.equals(parentKey, state.parentKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, parentKey);
    }

    @Override
    public String toString() {
        return "SelectState{" +
                "key='" + key + '\'' +
                ", parentKey='" + parentKey + '\'' +
                ", title='" + title + '\'' +
                ", enableSearch=" + enableSearch +
                '}';
    }
}
