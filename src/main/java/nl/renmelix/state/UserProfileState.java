/*
 * Describes a user profile page that wraps a UserManager.Profile, which is parceled as a nested
 * Parcelable. The header picture and its signature come from the profile, and the title is the
 * translation of the key "profile". getData returns the state itself, so the fragment reads the
 * profile straight from it.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.R;

public class UserProfileState implements PageState, FragmentState<UserProfileState> {

    private static final String TAG = LogUtils.makeLogTag(UserProfileState.class);

    public static final Parcelable.Creator<UserProfileState> CREATOR = new Parcelable.Creator<UserProfileState>() {
        @Override
        public UserProfileState createFromParcel(Parcel in) {
            return new UserProfileState(in);
        }

        @Override
        public UserProfileState[] newArray(int size) {
            return new UserProfileState[size];
        }
    };

    private UserManager.Profile profile;

    public UserProfileState(UserManager.Profile theProfile) {
        profile = theProfile;
    }

    private UserProfileState(Parcel in) {
        // Passing the Profile class loader lets readParcelable find Profile's CREATOR when it
        // rebuilds the object.
        profile = in.readParcelable(UserManager.Profile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(profile, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfileState that = (UserProfileState) o;
        // Equality delegates to Profile's equals and accepts a null profile on either side.
        return Objects.equals(profile, that.profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(profile);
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
        // Both image getters return null when there is no profile.
        return profile == null ? null : profile.getPictureURL();
    }

    @Override
    public int headerPlaceHolder() { return R.drawable.dummy_user; }

    @Override
    public String headerImageSignature() {
        return profile == null ? null : profile.getLastModified();
    }

    @Override
    public String headerTitle() {
        return CommonDataManager.getInstance().i18n().translateKey("profile");
    }

    @Override
    public String headerSubTitle() {
        return null;
    }

    @Override
    public UserProfileState getData(Fragment theFragment, Object... theParam) {
        // The state is its own data: no content provider is consulted, and callers get this same
        // instance back.
        return this;
    }

    public UserManager.Profile getProfile() {
        return profile;
    }
}
