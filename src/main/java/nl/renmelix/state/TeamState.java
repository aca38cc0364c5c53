/*
 * Describes the page of a single team identified only by its tid, which is the only value it
 * parcels. The header title, page title, logo and subtitle are looked up on each call from the
 * shared team and translation data in CommonDataManager. fetch first works out which of the team's
 * seasons belong to a known competition and loads their schemas. getData then passes this state
 * and any caller parameters to the shared team content provider.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.TeamContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.SchemaDataManager;
import nl.renmelix.data.TeamSort;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.data.TeamsSeasonsInfo;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class TeamState implements PageState, FragmentState<List<ItemDataProvider>> {

    public static final Parcelable.Creator<TeamState> CREATOR = new Parcelable.Creator<TeamState>() {
        @Override
        public TeamState createFromParcel(Parcel in) {
            return new TeamState(in);
        }

        @Override
        public TeamState[] newArray(int size) {
            return new TeamState[size];
        }
    };

    public static TeamContentProvider contentProvider = new TeamContentProvider();

    private String tid;

    public TeamState(String theTid) {
        tid = theTid;
    }

    private TeamState(Parcel in) {
        String[] data = new String[1];

        // The array passed here must have the same length as the one-element array written by
        // writeToParcel, so both sides change together.
        in.readStringArray(data);

        tid = data[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {tid});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TeamState teamState = (TeamState) o;
        return Objects.equals(tid, teamState.tid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tid);
    }

    @Override
    public String toString() {
        return "TeamState{" +
                "tid='" + tid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public CharSequence pageTitle(Context theContext) {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();

        // Uses the same lookup as headerTitle, so the page title and the header show the same team
        // name.
        return teamsInfo.translatedName(CommonDataManager.getInstance().namesI18n(), CommonDataManager.getInstance().teamsI18n(), teamsInfo.teamByTid(tid), tid, "");
    }

    @Override
    public String headerTitle() {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();

        return teamsInfo.translatedName(CommonDataManager.getInstance().namesI18n(), CommonDataManager.getInstance().teamsI18n(), teamsInfo.teamByTid(tid), tid, "");
    }

    @Override
    public String headerImage() {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();

        return teamsInfo.teamLogo(teamsInfo.teamByTid(tid));
    }

    @Override
    public String headerSubTitle() {
        TeamsInfo teamsInfo = CommonDataManager.getInstance().teamsInfo();
        NamesI18nData namesData = CommonDataManager.getInstance().namesI18n();
        Map team = teamsInfo.teamByTid(tid);

        // National teams get a gender or age label as their subtitle; other teams get the
        // translated area for their country code.
        if (teamsInfo.isNational(team)) {
            TeamSort teamSort = teamsInfo.teamSort(team);
            // Starts as the women label or null, and the men and youth checks below overwrite it,
            // so a sort other than these three yields null.
            String header = teamSort == TeamSort.TeamSortWomen ? FootballApplication.getContext().getResources().getString(R.string.women) : null;

            if (teamSort == TeamSort.TeamSortMen) {
                header = FootballApplication.getContext().getResources().getString(R.string.men);
            }

            if (teamSort == TeamSort.TeamSortYouth) {
                header = FootballApplication.getContext().getResources().getString(R.string.youth);
            }

            return header;
        } else {
            return namesData.translateArea(teamsInfo.countryCode(team));
        }
    }

    @Override
    public void fetch(Fragment theFragment, FetchCallBack theCallback) {
        SchemaDataManager schemaDataManager = SchemaDataManager.getInstance();

        // Schemas are requested only for the filtered seasons returned by getSids.
        schemaDataManager.fetchSchemas(getSids(tid), theCallback);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this, theParam);
    }

    /**
     * Lists the season ids recorded for a team, keeping only those that belong to one of the known
     * competitions.
     */
    private static List<String> getSids(String theTeamTid) {
        TeamsSeasonsInfo teamsSeasonsInfo = CommonDataManager.getInstance().teamsSeasonsInfo();
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        List<String> sids = teamsSeasonsInfo.sidsByTid(theTeamTid);
        Set<String> availableSids = competitionsInfo.sidsForCids(competitionsInfo.allCids());

        // A team with no season data yields an empty list, so fetch is given no sids.
        if (sids == null) {
            sids = Collections.emptyList();
        }

        // Filters the list returned by teamsSeasonsInfo in place. For example, sids [s1, s2, s3]
        // with available {s1, s3} leaves [s1, s3].
        sids.retainAll(availableSids);

        return sids;
    }
}
