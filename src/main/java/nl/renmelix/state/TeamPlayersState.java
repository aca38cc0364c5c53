package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.TeamPlayersContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.DataManager;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.wk2014_base.R;

/**
 * Squad and trophies of a team (tid in the "tid_<id>" form). fetch loads the team document.
 */
public class TeamPlayersState implements PageState, FragmentState<List<ItemDataProvider>> {

    public static final Parcelable.Creator<TeamPlayersState> CREATOR = new Parcelable.Creator<TeamPlayersState>() {
        @Override
        public TeamPlayersState createFromParcel(Parcel in) {
            return new TeamPlayersState(in);
        }

        @Override
        public TeamPlayersState[] newArray(int size) {
            return new TeamPlayersState[size];
        }
    };

    public static TeamPlayersContentProvider contentProvider = new TeamPlayersContentProvider();
    public static final int EXPIRATION_INTERVAL = 60 * 60 * 1000;

    public String tid;
    public int index;

    public TeamPlayersState(String tid, int index) {
        this.tid = tid;
        this.index = index;
    }

    private TeamPlayersState(Parcel in) {
        tid = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(tid, ((TeamPlayersState) o).tid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tid);
    }

    /**
     * values[0] is the team map with "spelers", "staff" and "trophies".
     */
    @Override
    public void fetch(Fragment fragment, FetchCallBack callBack) {
        DataManager dm = DataManager.getInstance();
        dm.fetch(dm.constructUrl("teamdata", tid), EXPIRATION_INTERVAL, callBack);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment fragment, Object... args) {
        return contentProvider.getData(this, args);
    }

    @Override
    public int pageIndex() {
        return index;
    }

    @Override
    public CharSequence pageTitle(Context context) {
        return context.getString(R.string.squad_title);
    }

    @Override
    public String headerTitle() {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        return teamsInfo.translatedName(CommonDataManager.getInstance().namesI18n(), CommonDataManager.getInstance().teamsI18n(), teamsInfo.teamByTid(tid), tid, "");
    }

    @Override
    public String headerSubTitle() {
        return null;
    }

    @Override
    public String headerImage() {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        return teamsInfo.teamLogo(teamsInfo.teamByTid(tid));
    }
}
