/*
 * Identifies one player page by player id and display name. The player's data is not stored in
 * this state. fetch asks DataManager for it with a one-hour expiration and hands the result to the
 * callback. getData just returns the map passed in as its first argument. The player name is the
 * header title, there is no subtitle or page title, and the page index is 0.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.Objects;

import nl.renmelix.contentproviders.PlayerContentProvider;
import nl.renmelix.data.DataManager;

import org.apache.commons.lang3.ArrayUtils;

public class PlayerState implements PageState, FragmentState<Map> {

    public static PlayerContentProvider contentProvider = new PlayerContentProvider();
    /**
     * One hour in milliseconds, the expiration interval for player data.
     */
    public static final int EXPIRATION_INTERVAL = 3600 * 1000;

    public String pid;
    public String name;
    public int index;

    public PlayerState(String pid, String name, int index){

        this.pid = pid;
        this.name = name;
        this.index = index;
    }

    /**
     * Reads the three strings written by writeToParcel in the order pid, name, index. The index
     * travels as decimal text, so 7 is written as "7" and parsed back to 7, and a null entry falls
     * back to 0.
     */
    private PlayerState(Parcel in) {
        String[] data = new String[3];
        in.readStringArray(data);
        this.pid = data[0];
        this.name = data[1];
        String indexS = data[2];
        this.index = indexS != null ? Integer.parseInt(indexS) : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{ pid, name, Integer.toString(index)});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerState that = (PlayerState) o;
        // Only pid decides equality and the hash, so states with different names or indexes still
        // compare equal.
        return pid.equals(that.pid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pid);
    }

    @Override
    public String toString() {
        return "PlayerState{" +
                "pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", index=" + index +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlayerState> CREATOR = new Parcelable.Creator<PlayerState>() {
        public PlayerState createFromParcel(Parcel in) {
            return new PlayerState(in);
        }

        public PlayerState[] newArray(int size) {
            return new PlayerState[size];
        }
    };

    @Override
    public Map getData(Fragment f, Object... params) {
        // ArrayUtils.isEmpty covers both a null and a zero-length argument array, and either gives
        // null. Otherwise the first argument is cast to Map.
        return ArrayUtils.isEmpty(params) ? null : (Map) params[0];
    }

    @Override
    public void fetch(Fragment fragment, FetchCallBack callBack) {
        final DataManager dm = DataManager.getInstance();
        // The URL is built from the playerdata resource name and this player's pid.
        String url = dm.constructUrl("playerdata", pid);
        dm.fetch(url, EXPIRATION_INTERVAL, callBack);
    }

    @Override
    public CharSequence pageTitle(Context context) {
        return null;
    }

    @Override
    public String headerTitle() {
        return name;
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public String headerSubTitle() {
        return null;
    }
}
