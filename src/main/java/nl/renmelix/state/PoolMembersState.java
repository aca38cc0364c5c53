/*
 * Ranks the members of one pool the signed-in user belongs to, within a competition season. It
 * fills in the abstract hooks of PoolRankingsState. Member pages come from activePoolMembers, and
 * the user's own row comes from memberRanking. Both requests use the member pool's ids and the
 * season id with its prefix removed. Header title, image and image signature come from the member
 * pool, with a fixed placeholder drawable.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.auth0.android.result.Credentials;

import java.util.Map;
import java.util.Objects;

import nl.renmelix.data.PoolDataManager;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.wk2014_base.R;

public class PoolMembersState extends PoolRankingsState {

    private PoolDataManager.MemberPool memberPool;

    public PoolMembersState(String cid, String sid, PoolDataManager.MemberPool pool){
        super(cid, sid);
        this.memberPool = pool;
    }

    private PoolMembersState(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel, which writes the base state first
        // and the member pool last.
        this.memberPool = in.readParcelable(PoolDataManager.MemberPool.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.memberPool, i);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PoolMembersState that = (PoolMembersState) o;
        // Equality and hash depend only on the member pool; the cid and sid from the base class
        // are not compared.
        return Objects.equals(memberPool, that.memberPool);
    }

    @Override
    public int hashCode() {

        return Objects.hash(memberPool);
    }

    @Override
    public String myId() {
        // The pool's member id is what the base class stores as the id of the user's own row in
        // setMe.
        return memberPool.getMid();
    }

    @Override
    public String uidForUser(Map user) {
        // Member maps carry the user id under the uid key; a null map gives null.
        return user ==  null ? null : (String) user.get("uid");
    }

    public boolean isOwner() {
        return memberPool != null && memberPool.isOwner();
    }

    @Override
    public void doLoadUsers(Credentials creds, int index, String sortBy,FetchCallBack callBack) {
        // A loaded page goes through didLoadUsers, which filters it and sets hasNext before
        // calling back. A failure is passed straight to the callback as its error.
        PoolDataManager.getInstance().activePoolMembers(creds, memberPool.getPid(), PoolUtils.removePrefixSid(sid), index, sortBy, data -> {
            didLoadUsers(data, index, callBack);

        }, e -> callBack.onCallback(e));
    }

    @Override
    public void doLoadMe(Credentials creds, PoolDataManager.Success<Map> success, PoolDataManager.Failure fail){
        PoolDataManager.getInstance().memberRanking(creds, memberPool.getMid(), PoolUtils.removePrefixSid(sid), success, fail);
    }


    @Override
    public String headerTitle() {
        return memberPool.getPoolName();
    }

    @Override
    public String headerImage() {
        return memberPool.getPoolImageUrl();
    }

    @Override
    public String headerImageSignature() {
        return memberPool.getPoolLastModified();
    }

    @Override
    public int headerPlaceHolder() {
        return R.drawable.empty_pool;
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
    public boolean setMeWhenNoRanking() {
        return true;
    }

    public PoolDataManager.MemberPool getMemberPool() {
        return memberPool;
    }

    @Override
    public CharSequence pageTitle(Context context){
        return null;
    }

    public static final Parcelable.Creator<PoolMembersState> CREATOR = new Parcelable.Creator<PoolMembersState>() {
        public PoolMembersState createFromParcel(Parcel in) {
            return new PoolMembersState(in);
        }

        public PoolMembersState[] newArray(int size) {
            return new PoolMembersState[size];
        }
    };
}
