/*
 * FIFA ranking screen state for the men or the women. The women flag is the only field: it travels
 * through a Parcel and decides equality, the header subtitle and, through the shared
 * FifaRankingsContentProvider, the rows. fetch is not overridden, so the FragmentState default
 * answers at once with no values, and getData builds the rows from data CommonDataManager already
 * holds.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.TeamItemDataProvider;
import nl.renmelix.contentproviders.FifaRankingsContentProvider;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

/**
 * FIFA ranking of the men or of the women. The ranking data is already loaded by
 * CommonDataManager, so nothing is fetched.
 */
public class RankingsState implements PageState, FragmentState<List<TeamItemDataProvider>> {

    /**
     * Rebuilds a state through the private Parcel constructor, the counterpart of writeToParcel.
     */
    public static final Parcelable.Creator<RankingsState> CREATOR = new Parcelable.Creator<RankingsState>() {
        @Override
        public RankingsState createFromParcel(Parcel in) {
            return new RankingsState(in);
        }

        @Override
        public RankingsState[] newArray(int size) {
            return new RankingsState[size];
        }
    };

    /**
     * One provider instance shared by every RankingsState.
     */
    public static FifaRankingsContentProvider contentProvider = new FifaRankingsContentProvider();

    public boolean women;

    public RankingsState(boolean women) {
        this.women = women;
    }

    private RankingsState(Parcel in) {
        // Any non-zero int reads as women; writeToParcel writes only 1 or 0.
        this.women = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(women ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return women == ((RankingsState) o).women;
    }

    @Override
    public int hashCode() {
        // hashForState defaults to this hash, so it changes only when women flips.
        return Objects.hash(women);
    }

    @Override
    public List<TeamItemDataProvider> getData(Fragment fragment, Object... args) {
        // The fetch args are ignored; the provider gets only this state.
        return contentProvider.getData(this);
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public CharSequence pageTitle(Context context) {
        return null;
    }

    @Override
    public String headerTitle() {
        return FootballApplication.getContext().getString(R.string.fifa_ranking_title);
    }

    @Override
    public String headerSubTitle() {
        return FootballApplication.getContext().getString(women ? R.string.women : R.string.men);
    }
}
