/*
 * Represents a pool's own page within a competition season. The state is its own data: getData
 * returns this instance, and the pool is reached through getPool. The header title comes from the
 * translation key pool. The header image and its signature come from the pool, with a fixed
 * placeholder drawable. There is no subtitle or page title, and the page index is 0.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.wk2014_base.R;

public class PoolState extends SeasonState<PoolState> {

    private PoolDataManager.Pool pool;

    public PoolState(String cid, String sid, PoolDataManager.Pool pool) {
        super(cid, sid);
        this.pool = pool;
    }

    public PoolState(Parcel in) {
        super(in);
        // Read after the season fields, in the same order writeToParcel writes them.
        this.pool = in.readParcelable(PoolDataManager.Pool.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PoolState poolState = (PoolState) o;
        // Only the pool decides equality and the hash; the cid and sid of the base class are not
        // compared.
        return Objects.equals(pool, poolState.pool);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pool);
    }

    @Override
    public String headerTitle() {
        return CommonDataManager.getInstance().i18n().translateKey("pool");
    }

    @Override
    public String headerImage() {
        return pool.getImageUrl();
    }

    @Override
    public String headerImageSignature() {
        return pool.getLastModified();
    }

    @Override
    public int headerPlaceHolder() {
        return R.drawable.empty_pool;
    }

    @Override
    public String headerSubTitle() {
        return null;
    }

    @Override
    public CharSequence pageTitle(Context context){
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.pool, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public PoolState getData(Fragment fragment, Object... params) {
        // Returns itself because the pool it carries is the page's data; the fragment and params
        // are not used.
        return this;
    }

    public PoolDataManager.Pool getPool() {
        return pool;
    }

    public static final Parcelable.Creator<PoolState> CREATOR = new Parcelable.Creator<PoolState>() {
        public PoolState createFromParcel(Parcel in) {
            return new PoolState(in);
        }

        public PoolState[] newArray(int size) {
            return new PoolState[size];
        }
    };
}
