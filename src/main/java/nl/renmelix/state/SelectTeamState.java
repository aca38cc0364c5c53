/*
 * Describes the selectable list page of teams. The parcel format, identity and headers come from
 * SelectState, and one shared team content provider builds the list items from this state.
 */
package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.SelectTeamContentProvider;

public class SelectTeamState extends SelectState {

    public static final Parcelable.Creator<SelectTeamState> CREATOR = new Parcelable.Creator<SelectTeamState>() {
        @Override
        public SelectTeamState createFromParcel(Parcel in) {
            return new SelectTeamState(in);
        }

        @Override
        public SelectTeamState[] newArray(int size) {
            return new SelectTeamState[size];
        }
    };

    public static SelectTeamContentProvider contentProvider = new SelectTeamContentProvider();

    /**
     * Takes the parent id first and swaps it with the view id when calling SelectState.
     */
    public SelectTeamState(String theParentViewId, String theViewId, String theTitle, String theSubTitle, boolean theEnableSearch) {
        super(theViewId, theParentViewId, theTitle, theSubTitle, theEnableSearch);
    }

    public SelectTeamState(Parcel in) {
        super(in);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this);
    }
}
