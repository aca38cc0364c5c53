/*
 * State of one stat category page of a season. fetch asks DataManager for the season's stats
 * document with a one-hour expiration interval, and the callback passes the fetched values on.
 * getData hands those values to the shared StatsContentProvider, which picks the statType
 * category. index is only the pager position, and the page title is the translated statType.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.StatsItemDataProvider;
import nl.renmelix.contentproviders.StatsContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.DataManager;

/**
 * One stat category (statType, e.g. goals) of a season. fetch loads the season's whole stats
 * document; the provider picks the category.
 */
public class StatsState extends SeasonState<List<StatsItemDataProvider>> {

    public static final Parcelable.Creator<StatsState> CREATOR = new Parcelable.Creator<StatsState>() {
        @Override
        public StatsState createFromParcel(Parcel in) {
            return new StatsState(in);
        }

        @Override
        public StatsState[] newArray(int size) {
            return new StatsState[size];
        }
    };

    public static StatsContentProvider contentProvider = new StatsContentProvider();
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, passed to DataManager.fetch.
     */
    public static final int EXPIRATION_INTERVAL = 60 * 60 * 1000;

    public String statType;
    public int index;

    public StatsState(String cid, String sid, String statType, int index) {
        super(cid, sid);
        this.statType = statType;
        this.index = index;
    }

    private StatsState(Parcel in) {
        super(in);
        // Read after super has read cid and sid, matching the write order in writeToParcel.
        statType = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(statType);
        dest.writeInt(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatsState that = (StatsState) o;
        // cid and index take no part, so two pages with the same sid and statType are equal; the
        // default hashForState follows this hash.
        return Objects.equals(sid, that.sid) && Objects.equals(statType, that.statType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sid, statType);
    }

    /**
     * values[0] is the stats map: stat type to entry key to record.
     */
    @Override
    public void fetch(Fragment fragment, FetchCallBack callBack) {
        DataManager dm = DataManager.getInstance();
        dm.fetch(dm.constructUrl("stats", sid), EXPIRATION_INTERVAL, callBack);
    }

    @Override
    public List<StatsItemDataProvider> getData(Fragment fragment, Object... args) {
        return contentProvider.getData(this, args);
    }

    @Override
    public int pageIndex() {
        return index;
    }

    @Override
    public CharSequence pageTitle(Context context) {
        // translateKey gives statType itself when it has no text, and "" when statType is null.
        return CommonDataManager.getInstance().i18n().translateKey(statType);
    }
}
