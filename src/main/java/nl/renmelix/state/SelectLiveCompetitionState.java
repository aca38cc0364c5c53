/*
 * Describes the selectable list page of live competitions. It parcels like every SelectState and
 * builds its items through one shared content provider, adding the hosting activity's current
 * selection when there is one.
 */
package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.SelectLiveCompetitionContentProvider;
import nl.renmelix.wk2014_base.SelectLiveCompetitionActivity;

public class SelectLiveCompetitionState extends SelectState {

    public static final Parcelable.Creator<SelectLiveCompetitionState> CREATOR = new Parcelable.Creator<SelectLiveCompetitionState>() {
        @Override
        public SelectLiveCompetitionState createFromParcel(Parcel in) {
            return new SelectLiveCompetitionState(in);
        }

        @Override
        public SelectLiveCompetitionState[] newArray(int size) {
            return new SelectLiveCompetitionState[size];
        }
    };

    public static SelectLiveCompetitionContentProvider contentProvider = new SelectLiveCompetitionContentProvider();

    /**
     * The parent id comes first here and is swapped into SelectState's view-id-first order.
     */
    public SelectLiveCompetitionState(String theParentViewId, String theViewId, String theTitle, String theSubTitle, boolean theEnableSearch) {
        super(theViewId, theParentViewId, theTitle, theSubTitle, theEnableSearch);
    }

    public SelectLiveCompetitionState(Parcel in) {
        super(in);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        // getActivity() may be null when the fragment is detached; instanceof then fails and the
        // list is built without a selection. Otherwise the activity's selected live cids are
        // passed as the single extra parameter, wrapped in an Object array so the provider
        // receives them as one element.
        if (theFragment.getActivity() instanceof SelectLiveCompetitionActivity) {
            return contentProvider.getData(this, new Object[] {((SelectLiveCompetitionActivity) theFragment.getActivity()).getSelectedLiveCids()});
        } else {
            return contentProvider.getData(this);
        }
    }
}
