package nl.renmelix.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.StandingsItemDataProvider;
import nl.renmelix.contentproviders.StandingsContentProvider;
import nl.renmelix.data.DataManager;

/**
 * Standings of one season. fetch loads the season's standings document; title is the header.
 */
public class TableState extends SeasonState<List<StandingsItemDataProvider>> {

    public static final Parcelable.Creator<TableState> CREATOR = new Parcelable.Creator<TableState>() {
        @Override
        public TableState createFromParcel(Parcel in) {
            return new TableState(in);
        }

        @Override
        public TableState[] newArray(int size) {
            return new TableState[size];
        }
    };

    public static StandingsContentProvider contentProvider = new StandingsContentProvider();
    public static final int EXPIRATION_INTERVAL = 15 * 60 * 1000;

    public String title;

    public TableState(String cid, String sid, String title) {
        super(cid, sid);
        this.title = title;
    }

    private TableState(Parcel in) {
        super(in);
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableState that = (TableState) o;
        return Objects.equals(cid, that.cid) && Objects.equals(sid, that.sid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cid, sid);
    }

    /**
     * values[0] is the standings map ({"rounds": {...}}).
     */
    @Override
    public void fetch(Fragment fragment, FetchCallBack callBack) {
        DataManager dm = DataManager.getInstance();
        dm.fetch(dm.constructUrl("standings", sid), EXPIRATION_INTERVAL, callBack);
    }

    @Override
    public List<StandingsItemDataProvider> getData(Fragment fragment, Object... args) {
        return contentProvider.getData(this, args);
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public String headerTitle() {
        return title != null ? title : super.headerTitle();
    }
}
