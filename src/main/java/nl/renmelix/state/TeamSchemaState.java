/*
 * Describes the schedule page of one team within one competition season, keyed by the cid and sid
 * held in SeasonState plus the team id. fetch loads the schema for that single season. getData
 * then hands this state and any caller parameters to the shared content provider to build the
 * list. The header title and image come from the stored team name and logo, while the subtitle is
 * looked up from the shared competition data each time it is requested.
 */
package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.TeamSchemaContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.SchemaDataManager;

public class TeamSchemaState extends SeasonState<List<ItemDataProvider>> {

    public static final Parcelable.Creator<TeamSchemaState> CREATOR = new Parcelable.Creator<TeamSchemaState>() {
        @Override
        public TeamSchemaState createFromParcel(Parcel in) {
            return new TeamSchemaState(in);
        }

        @Override
        public TeamSchemaState[] newArray(int size) {
            return new TeamSchemaState[size];
        }
    };

    public static TeamSchemaContentProvider contentProvider = new TeamSchemaContentProvider();
    /**
     * One hour in milliseconds.
     */
    public static final int EXPIRATION_INTERVAL = 60 * 60 * 1000;

    public String teamId;
    private String teamIdLogo;
    private String teamName;

    public TeamSchemaState(String theCid, String theSid, String theTeamId, String theTeamIdLogo, String theTeamName) {
        super(theCid, theSid);

        teamId = theTeamId;
        teamIdLogo = theTeamIdLogo;
        teamName = theTeamName;
    }

    /**
     * Reads SeasonState's values first, then the team id, logo and name, matching the order in
     * which writeToParcel writes them; changing one side means changing the other.
     */
    private TeamSchemaState(Parcel in) {
        super(in);

        teamId = in.readString();
        teamIdLogo = in.readString();
        teamName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(teamId);
        dest.writeString(teamIdLogo);
        dest.writeString(teamName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TeamSchemaState that = (TeamSchemaState) o;
        // Two states are equal when both season and team match; cid, logo and name do not count.
        // sid and teamId must be non-null.
        return sid.equals(that.sid) && teamId.equals(that.teamId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sid, teamId);
    }

    @Override
    public String toString() {
        return "TeamSchemaState{" +
                "cid='" + cid + '\'' +
                ", sid='" + sid + '\'' +
                ", teamId='" + teamId + '\'' +
                ", teamIdLogo='" + teamIdLogo + '\'' +
                ", teamName='" + teamName + '\'' +
                '}';
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public String headerTitle() {
        return teamName;
    }

    @Override
    public String headerImage() {
        return teamIdLogo;
    }

    @Override
    public String headerSubTitle() {
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();

        // Builds the localized abbreviated competition name with year from cid and sid, reading
        // the current shared competition and translation data on every call.
        return competitionsInfo.localizedAbbrNameYearForCid(cid, sid, namesI18nData, compsI18nData);
    }

    @Override
    public void fetch(Fragment theFragment, FetchCallBack theCallback) {
        SchemaDataManager schemaDataManager = SchemaDataManager.getInstance();

        // Only this state's own season is requested, and the callback is passed straight through
        // to the schema manager.
        schemaDataManager.fetchSchemas(Collections.singletonList(sid), theCallback);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this, theParam);
    }
}
