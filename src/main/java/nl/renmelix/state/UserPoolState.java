/*
 * Describes the page showing one user's pool predictions for one season, carrying the user's id,
 * season id, name, picture, score, rank and locale across parcels. fetch chains three asynchronous
 * steps: the season schema, then the credentials from UserManager, then that user's predictions.
 * It reports the schema values with the predicted matches added when they are available. getData
 * gives this state and the caller's parameters to the user pool schema content provider. Identity
 * is the pair of user id and season id.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.auth0.android.result.Credentials;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.PoolSchemaContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.data.SchemaDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.ArrayUtils;

public class UserPoolState implements PageState, FragmentState<List<ItemDataProvider>> {

    public static final Parcelable.Creator<UserPoolState> CREATOR = new Parcelable.Creator<UserPoolState>() {
        @Override
        public UserPoolState createFromParcel(Parcel in) {
            return new UserPoolState(in);
        }

        @Override
        public UserPoolState[] newArray(int size) {
            return new UserPoolState[size];
        }
    };

    public static PoolSchemaContentProvider.UserPoolSchemaContentProvider contentProvider = new PoolSchemaContentProvider.UserPoolSchemaContentProvider();

    private String uid;
    private String sid;
    private String name;
    private String imageUrl;
    private int score;
    private int rank;
    private String locale;

    public UserPoolState(String theUid, String theSid, String theName, String theImageUrl, int theScore, int theRank, String theLocale) {
        uid = theUid;
        sid = theSid;
        name = theName;
        imageUrl = theImageUrl;
        score = theScore;
        rank = theRank;
        locale = theLocale;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with score and rank as ints
     * between the strings.
     */
    public UserPoolState(Parcel in) {
        uid = in.readString();
        sid = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        score = in.readInt();
        rank = in.readInt();
        locale = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(sid);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(score);
        dest.writeInt(rank);
        dest.writeString(locale);
    }

    @Override
    public List<ItemDataProvider> getData(Fragment theFragment, Object... theParam) {
        return contentProvider.getData(this, theParam);
    }

    @Override
    public void fetch(Fragment theFragment, FetchCallBack theCallback) {
        // Credentials and predictions are requested only after the schema fetch has finished
        // without an error.
        SchemaDataManager.getInstance().fetchSchemas(Collections.singletonList(sid), (error, values) -> {
            if (error == null) {
                UserManager.getInstance().getCredentials(new UserManager.CredentialsCallback() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        // The season id is passed with its prefix removed by PoolUtils, while the
                        // schema fetch above uses sid as stored.
                        PoolDataManager.getInstance().fetchUserPredictions(credentials, uid, PoolUtils.removePrefixSid(sid), (predictions) -> {
                            // A null result, or predictions without a matches entry, leave the
                            // schema values unchanged. Otherwise ArrayUtils.addAll appends the
                            // matches map as one extra element at the end of values.
                            Map matches = predictions == null ? null : (Map) predictions.get("matches");

                            // The user's match predictions are appended to the schema values
                            theCallback.onCallback(null, matches != null ? ArrayUtils.addAll(values, matches) : values);
                        }, (e) -> {
                            theCallback.onCallback(null, values);
                            theCallback.onCallback(e);
                        });
                    }

                    @Override
                    public void onFailure(Exception theException) {
                        // Without credentials the page still receives the schema values, reported
                        // with no error.
                        theCallback.onCallback(null, values);
                    }
                });
            } else {
                // A schema failure is passed on with whatever values came back, and the prediction
                // steps are skipped.
                theCallback.onCallback(error, values);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserPoolState userPoolState = (UserPoolState) o;
        // Name, picture, score, rank and locale do not affect equality; uid and sid must be
        // non-null.
        return uid.equals(userPoolState.uid) && sid.equals(userPoolState.sid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, sid);
    }

    @Override
    public String toString() {
        return "UserPoolState{" +
                "uid='" + uid + '\'' +
                ", sid='" + sid + '\'' +
                '}';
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
    public CharSequence pageTitle(Context theContext) {
        return null;
    }

    @Override
    public String headerImage() {
        return imageUrl;
    }

    @Override
    public int headerPlaceHolder() { return R.drawable.dummy_user; }

    @Override
    public String headerTitle() {
        return name;
    }

    @Override
    public String headerSubTitle() {
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();

        // Maps the season to its competition id and returns that competition's localized
        // abbreviated name, reading the shared data on each call.
        return competitionsInfo.localizedAbbrNameForCid(competitionsInfo.cidForSid(sid), namesI18nData, compsI18nData);
    }
}
