/*
 * Describes a selectable list page of competitions that can be written to a Parcel and rebuilt
 * through CREATOR. Identity, header text and the parcel layout come from SelectState. This class
 * only picks the shared content provider that builds the list items from this state.
 */
package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.SelectCompetitionContentProvider;

public class SelectCompetitionState extends SelectState {

    public static final Parcelable.Creator<SelectCompetitionState> CREATOR = new Parcelable.Creator<SelectCompetitionState>() {
        @Override
        public SelectCompetitionState createFromParcel(Parcel in) {
            return new SelectCompetitionState(in);
        }

        @Override
        public SelectCompetitionState[] newArray(int size) {
            return new SelectCompetitionState[size];
        }
    };

    public static SelectCompetitionContentProvider contentProvider = new SelectCompetitionContentProvider();

    /**
     * Takes the parent id first, then swaps the first two arguments when passing them up, because
     * SelectState expects the view id first.
     */
    public SelectCompetitionState(String theParentViewId, String theViewId, String theTitle, String theSubTitle, boolean theEnableSearch) {
        super(theViewId, theParentViewId, theTitle, theSubTitle, theEnableSearch);
    }

    public SelectCompetitionState(Parcel in) {
        super(in);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this);
    }
}
