/*
 * Describes the page listing further live competitions for the current day. It reuses SelectState
 * parceling and equality but has no real key, title or subtitle of its own. The header methods are
 * overridden to supply a title from a string resource and a fixed null subtitle.
 */
package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.SelectMoreLiveCompetitionContentProvider;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class SelectMoreLiveCompetitionState extends SelectState {

    public static final Parcelable.Creator<SelectMoreLiveCompetitionState> CREATOR = new Parcelable.Creator<SelectMoreLiveCompetitionState>() {
        @Override
        public SelectMoreLiveCompetitionState createFromParcel(Parcel in) {
            return new SelectMoreLiveCompetitionState(in);
        }

        @Override
        public SelectMoreLiveCompetitionState[] newArray(int size) {
            return new SelectMoreLiveCompetitionState[size];
        }
    };

    public static SelectMoreLiveCompetitionContentProvider contentProvider = new SelectMoreLiveCompetitionContentProvider();

    /**
     * Key, parent key and title are empty strings and the subtitle is null, so any two instances
     * compare equal under SelectState.equals and hash alike.
     */
    public SelectMoreLiveCompetitionState(boolean theEnableSearch) {
        super("", "", "", null, theEnableSearch);
    }

    public SelectMoreLiveCompetitionState(Parcel in) {
        super(in);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this);
    }

    @Override
    public String headerSubTitle() {
        return null;
    }

    @Override
    public String headerTitle() {
        // Reads the label from the application's resources on each call instead of using the empty
        // title field.
        return FootballApplication.getApplication().getString(R.string.today_label);
    }
}
