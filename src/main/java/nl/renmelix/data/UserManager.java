/*
 * Keeps the signed-in user's session for the app: a lazily created singleton wraps the Auth0
 * client, a secure credentials store, the cached user profile, the user's member pools and one set
 * of predictions. Login runs the Lock UI, stores the returned credentials, then fetches the Auth0
 * user info and syncs it with PoolDataManager to build and persist a Profile. The syncPredictions,
 * syncPools and syncUser methods refresh cached state through PoolDataManager and report through
 * their callbacks whether anything changed. getCredentials merges concurrent requests into one
 * credentials-store call. The nested Profile and EditableProfile are parcelable value holders, and
 * EditableProfile's edits reach the Profile only on commit.
 */
package nl.renmelix.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SecureCredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.state.EditableState;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.Preferences;

import org.apache.commons.lang3.StringUtils;

public class UserManager {
    private static final String TAG = LogUtils.makeLogTag(UserManager.class);

    /**
     * Guards credentialsCallBacks; the getCredentials request and both of its completion paths
     * take this lock.
     */
    private final Object mLock = new Object();

    private AuthenticationAPIClient authenticationAPIClient;

    private Auth0 auth0;

    private SecureCredentialsManager credentialsManager;

    /**
     * Callbacks waiting on the single in-flight credentials request; it is non-empty exactly while
     * a request is pending.
     */
    private final List<CredentialsCallback> credentialsCallBacks = new LinkedList<>();

    private Profile userProfile;

    /**
     * Null until syncPools succeeds or addMemberPool creates it; clearUser sets it back to null.
     */
    private List<PoolDataManager.MemberPool> memberPools;

    private static UserManager Instance = null;

    /**
     * Cached predictions for one sid, which is held under the "sid" key of the map itself; null
     * when none are cached.
     */
    private Map predictions;

    /**
     * Builds the Auth0 client from the application context, backs the secure credentials manager
     * with shared preferences, and restores any profile saved earlier by Profile.save.
     */
    private UserManager() {
        Context context = FootballApplication.getContext();
        auth0 = new Auth0(context);
        authenticationAPIClient = new AuthenticationAPIClient(auth0);
        credentialsManager = new SecureCredentialsManager(context,
                authenticationAPIClient,
                new SharedPreferencesStorage(context));
        userProfile = Profile.read();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserManager getInstance() {
        if (Instance == null) {
            Instance = new UserManager();
        }
        return Instance;
    }

    /**
     * With both the cache and sid present, the map is returned only when its "sid" entry matches,
     * e.g. a cache for "s1" gives null for "s2". A null sid or an empty cache returns the field as
     * it is.
     */
    public Map predictions(String sid) {
        if (predictions != null && sid != null) {
            if (sid.equals(predictions.get("sid")))
                return predictions;
            else
                return null;
        }
        return predictions;
    }

    /**
     * Drops the cache when it belongs to a different sid and reports that drop; sid must be
     * non-null while a cache exists.
     */
    private boolean resetPredictionsWhenNeeded(String sid) {
        if (predictions != null) {
            if (!sid.equals(predictions.get("sid"))) {
                predictions = null;
                return true;
            }
        }
        return false; // no reset needed
    }

    /**
     * The reset is done before the fetch, so the cache never holds another sid's map during the
     * request. Without a user id no fetch is made and only the reset is reported.
     */
    public void syncPredictions(Credentials credentials,
                                String sid,
                                SyncPredictionsCallback callback ) {
        boolean reset = resetPredictionsWhenNeeded(sid);
        String uid = getUserId();
          if (uid != null) {
              PoolDataManager.getInstance().fetchMyPredictions(credentials,
                      uid,
                      sid,
                      values -> {
                          // A reset counts as a change even when the fetched map equals the old
                          // one, because the old one was already discarded.
                          boolean changed = (reset || !Objects.equals(predictions, values));
                          predictions = values;
                          callback.onCallback(null, changed);
                      },
                      throwable -> callback.onCallback(throwable, reset)
              );
          } else
              callback.onCallback(null, reset);
    }

    /**
     * Replaces the cached pool list with the fetched one. Without a user id it calls back at once
     * with no error and no change.
     */
    public void syncPools( Credentials credentials,
                                 SyncPoolsCallback callback ) {

        String uid = getUserId();
        if (uid != null) {
            PoolDataManager.getInstance().fetchPools(credentials,
                    uid,
                    values -> {

                        // Compared with Objects.equals, so a fetch that returns the same list
                        // content reports no change.
                        boolean changed = (!Objects.equals(memberPools, values));

                        memberPools = values;

                        callback.onCallback(null, changed);
                    },
                    throwable -> callback.onCallback(throwable, false)
            );
        } else
            callback.onCallback(null, false);
    }

    /**
     * Contacts the server only when no profile is cached or force is set; otherwise it calls back
     * at once with wasCreated false.
     */
    public void syncUser(Credentials credentials, boolean force, SyncUserCallBack callback ) {
        if (userProfile == null || force)
            syncUserProfile(credentials, callback);
        else
            callback.onCallback(null, credentials, false);
    }

    /**
     * Null until a profile is loaded or synced, and the sync methods then skip their fetch.
     */
    public String getUserId() {
        return userProfile == null ? null : userProfile.getId();
    }

    public void getCredentials( CredentialsCallback callback ) {

        // Only the first waiting caller starts a request; every queued callback
        // is served when that request completes.
        synchronized( mLock ) {
            credentialsCallBacks.add(callback);
            // The callback was just added, so a size of one means no request was pending and this
            // caller must start it; later callers only queue.
            if (credentialsCallBacks.size() <= 1) {
                LogUtils.LOGI(TAG,"CREDENTIALS GETTING");
                credentialsManager.getCredentials( new BaseCallback<Credentials,CredentialsManagerException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        // Each queued callback is invoked while mLock is held and then removed,
                        // which empties the list so the next getCredentials starts a fresh
                        // request.
                        synchronized(mLock) {
                            ListIterator<CredentialsCallback> iter = credentialsCallBacks.listIterator();
                            while (iter.hasNext()) {
                                LogUtils.LOGI(TAG, "CREDENTIALS FINISHED SUCCESS");
                                if ( credentials != null )
                                    iter.next().onSuccess(credentials);
                                else {
                                    // A successful call carrying null credentials is turned into a
                                    // failure for every waiter.
                                    iter.next().onFailure(new NullPointerException());
                                }
                                iter.remove();
                            }
                        }
                    }

                    @Override
                    public void onFailure(CredentialsManagerException error) {
                        // Every waiter receives the same exception, and the list is emptied just
                        // as on success.
                        synchronized(mLock) {
                            ListIterator<CredentialsCallback> iter = credentialsCallBacks.listIterator();
                            while (iter.hasNext()) {
                                LogUtils.LOGI(TAG, "CREDENTIALS FINISHED ERROR");
                                iter.next().onFailure( error );
                                iter.remove();
                            }
                        }
                    }
                } );
                LogUtils.LOGI(TAG, "CREDENTIALS WAITING");
            }
        }
    }

    public boolean hasValidCredentials() {
        return credentialsManager.hasValidCredentials();
    }

    /**
     * Clears the stored credentials, the persisted profile and all in-memory user state; the
     * profile is then read back from preferences and its picture URL logged when one is still
     * found.
     */
    public void clearUser( ) {
        credentialsManager.clearCredentials();
        if (userProfile != null)
            userProfile.clear();
        userProfile = null;
        memberPools = null;
        predictions = null;
        Profile profile = Profile.read();
        if (profile != null) {
            LogUtils.LOGI(TAG, profile.getPictureURL());
        }
    }

    /**
     * Sends the Auth0 name, nickname and picture to the pool server. When the server returns a
     * document, its fields replace the profile and it is persisted. Otherwise a profile is built
     * from the Auth0 data only if none exists; it has a null id and is not saved.
     */
    private void syncUserProfile( Credentials credentials, UserProfile auth0Profile, SyncUserCallBack callback ) {
        String authid = auth0Profile.getId();
        PoolDataManager.getInstance().syncUser(credentials,
                auth0Profile.getName(),
                auth0Profile.getNickname(),
                auth0Profile.getPictureURL(),
                null,
                syncUserResult -> {
                    boolean isNew = syncUserResult.isNew();
                    Object result = syncUserResult.value();
                    if (result instanceof Map) {
                        Map document = (Map)result;
                        String id = (String)document.get("_id");
                        Object picture = document.get("picture");
                        // A picture value that is not a String, such as null, leaves the URL null
                        // instead of throwing on the cast.
                        String pictureURL = (picture instanceof String) ? (String)picture : null;
                        String name = (String)document.get("name");
                        String nickname = (String)document.get("nickname");
                        String locale = (String)document.get("locale");
                        String lastModified = PoolUtils.getLastModified(document);
                        userProfile = new Profile(id,
                                authid,
                                name,
                                nickname,
                                pictureURL,
                                locale,
                                lastModified);
                        userProfile.save();
                    } else if (userProfile == null) {
                        userProfile = new Profile(null,
                                authid,
                                auth0Profile.getName(),
                                auth0Profile.getNickname(),
                                auth0Profile.getPictureURL(),
                                null,
                                null);
                    }
                    // isNew comes from the server result and becomes wasCreated for the caller,
                    // including when no document came back.
                    callback.onCallback(null, credentials, isNew);
                },
                throwable -> callback.onCallback(throwable, credentials, false) );
    }

    /**
     * Needs an access token to fetch the Auth0 user info; without one it reports a
     * "no_access_token" AuthenticationException and makes no request.
     */
    private void syncUserProfile( Credentials credentials, SyncUserCallBack callBack ) {
        String accessToken = credentials.getAccessToken();
        if (accessToken != null) {
            authenticationAPIClient
                    .userInfo(accessToken)
                    .start(new BaseCallback<UserProfile, AuthenticationException>() {
                        @Override
                        public void onSuccess(UserProfile auth0Profile) {
                            syncUserProfile(credentials, auth0Profile, callBack);
                        }

                        @Override
                        public void onFailure(AuthenticationException error) {
                            callBack.onCallback(error, credentials, false);
                        }
                    });
        } else {
            callBack.onCallback(new AuthenticationException("no_access_token", "no access token"), credentials, false);
        }
    }

    /**
     * Sends the cached profile's id together with the edited nickname and locale. The edits are
     * committed into the profile only after the server confirms, so a failure leaves userProfile
     * untouched. userProfile must be non-null here.
     */
    public void saveUser( Credentials credentials,
                          EditableProfile editableProfile,
                          PoolDataManager.Success<UpdateResult> success,
                          PoolDataManager.Failure failure ) {
        PoolDataManager.getInstance().saveUser(credentials,
                userProfile.getId(),
                editableProfile.getName(),
                editableProfile.getLocale(),
                result -> {
                    userProfile = editableProfile.commit();
                    success.onSuccess(result);
                },
                failure);
    }

    /**
     * Opens the Lock login screen. After authentication the credentials are stored, then the
     * profile is synced and the outcome is reported through callback.
     */
    public void login(Activity activity, SyncUserCallBack callback, OnCanceled onCanceled ) {
        Lock lock = Lock.newBuilder(auth0, new AuthenticationCallback() {
            @Override
            public void onAuthentication( Credentials credentials ) {
                // Saving is tried twice. If both attempts fail, the error is reported and the
                // profile sync is skipped, so callback is called only once.
                try {
                    credentialsManager.saveCredentials(credentials);
                } catch (CredentialsManagerException e ) {
                    // Retry once
                    try {
                        credentialsManager.saveCredentials(credentials);
                    } catch (CredentialsManagerException e2 ) {
                        callback.onCallback(e2, credentials, false);
                        return;
                    }
                }

                syncUserProfile(credentials, callback);
            }

            @Override
            public void onEvent( int event, Intent intent )
            {
                // A cancelled result goes to onCanceled instead of callback; other events keep the
                // default Lock handling.
                if ( event == Activity.RESULT_CANCELED) onCanceled.onCanceled( );
                else super.onEvent(event, intent);
            }

            @Override
            public void onError(AuthenticationException e) {
                LogUtils.LOGE(TAG, e.getMessage());
                // No credentials exist on this path, so the callback gets null.
                callback.onCallback(e, null, false);
            }
        }).withScheme("demo")
                .withScope("openid profile email offline_access")
                .withAudience("https://audience.example")
                .closable(true)
                .hideMainScreenTitle(true)
                .setShowTerms(false)
                .build(activity);
        activity.startActivity(lock.newIntent(activity));
    }

    /**
     * Creates the list on first use and clears PoolDataManager's pool cache before appending.
     */
    public void addMemberPool(PoolDataManager.MemberPool memberPool) {
        if (memberPools == null)
            memberPools = new ArrayList<>();
        clearCacheForPools();
        memberPools.add(memberPool);
    }

    private void clearCacheForPools() {
        PoolDataManager.getInstance().clearCacheForPools();
    }

    // mid is memberPool Id
    private int indexOfMemberPool( String mid ) {
        if (memberPools != null) {
            for (int i = 0; i < memberPools.size(); i++) {
                if (Objects.equals(mid, memberPools.get(i).getMid()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Matches on the pool id, not on the member-pool id used by the other lookups, and returns the
     * first match or null.
     */
    public PoolDataManager.MemberPool findMemberPoolWithPid( String poolId ) {
        if (memberPools != null) {
            for (int i = 0; i < memberPools.size(); i++) {
                PoolDataManager.MemberPool item = memberPools.get(i);
                if (Objects.equals(poolId, item.getPid()))
                    return item;
            }
        }
        return null;
    }

    /**
     * An unknown mid gives -1 and changes nothing, and the pool cache is cleared only when an
     * entry was removed.
     */
    public void removeMemberPool( String mid ) {
        int index = indexOfMemberPool( mid );
        if (index >= 0) {
            memberPools.remove(index);
            clearCacheForPools();
        }
    }

    /**
     * Only the first entry with a matching mid receives the new pool, and the cache is cleared
     * only after such an update.
     */
    public void updateMemberPool( String midIn, PoolDataManager.Pool pool ) {
        if (memberPools != null) {
            for ( PoolDataManager.MemberPool item : memberPools ) {
                if (Objects.equals(midIn, item.getMid())) {
                    item.setPool(pool);
                    clearCacheForPools();
                    break;
                }
            }
        }
    }

    public void clearCredentials() {
        credentialsManager.clearCredentials();
    }

    /**
     * Ends the Auth0 web session; callback receives null on success or the
     * AuthenticationException. The stored credentials and cached user state stay as they are;
     * clearUser or clearCredentials removes them.
     */
    public void logout( Activity activity, Callback<Throwable> callback) {
        WebAuthProvider.logout(auth0)
                .withScheme("demo")
                .start(activity, new com.auth0.android.callback.Callback<Void, AuthenticationException>() {
                    @Override
                    public void onSuccess(Void payload) {
                    callback.onCallback(null);
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                    callback.onCallback(error);
                    }
                });
    }

    public List<PoolDataManager.MemberPool> getMemberPools() {
        return memberPools;
    }

    public Profile getUserProfile() { return this.userProfile; }

    public interface SyncUserCallBack {
        void onCallback(Throwable throwable, Credentials credentials, boolean wasCreated );
    }

    public interface SyncPredictionsCallback {
        void onCallback(Throwable throwable, boolean changed );
    }

    @SuppressWarnings("WeakerAccess")
    public interface SyncPoolsCallback {
        void onCallback(Throwable throwable, boolean changed );
    }

    public interface OnCanceled {
        void onCanceled();
    }

    public interface CredentialsCallback {
        void onSuccess(Credentials credential);
        void onFailure(Exception exception);
    }

    /**
     * Persisted in shared preferences under PREFS_USER_PROFILE and passed between components as a
     * Parcelable.
     */
    public static class Profile implements Parcelable {
        static final String PREFS_USER_PROFILE = "USER_PROFILE";
        private String id;
        private String authid;
        private String name;
        private String nickname;
        private String lastModified;
        private String pictureURL;
        private String locale;

        Profile(String id, String authid, String name, String nickname, String pictureURL, String locale, String lastModified) {
            this.id = id;
            this.authid = authid;
            this.name = name;
            this.nickname = nickname;
            this.pictureURL = pictureURL;
            this.locale = locale;
            this.lastModified = lastModified;
        }

        public void save() {
            Preferences.saveObject(FootballApplication.getContext(), PREFS_USER_PROFILE, this);
        }

        public void clear() {
            Preferences.removeObject(FootballApplication.getContext(), PREFS_USER_PROFILE);
        }

        public static Profile read() {
            return Preferences.readObject(FootballApplication.getContext(), PREFS_USER_PROFILE, Profile.class);
        }

        /**
         * Equality covers id, authid, name, lastModified and nickname, but not pictureURL or
         * locale.
         */
        @Override
        public boolean equals( Object o ) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Profile profile = (Profile)o;
            return
                    Objects.equals(id, profile.id) &&
                            Objects.equals(authid, profile.authid) &&
                            Objects.equals(name, profile.name) &&
                            Objects.equals(lastModified, profile.lastModified) &&
                            Objects.equals(nickname, profile.nickname);
        }

        /**
         * Hashes a subset of the fields compared in equals, so equal profiles still get equal
         * hashes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id, authid, name, nickname);
        }

        public String getAuthid() {
            return authid;
        }

        public String getId() {
            return id;
        }

        public String getLastModified() {
            return lastModified;
        }

        public String getLocale() {
            return locale;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPictureURL() {
            return pictureURL;
        }

        // Parcelable stuff
        private Profile() {
        }

        /**
         * Must read the fields in the order writeToParcel writes them: id, authid, name, nickname,
         * pictureURL, locale, lastModified.
         */
        private Profile(Parcel in) {
            id = in.readString();
            authid = in.readString();
            name = in.readString();
            nickname = in.readString();
            pictureURL = in.readString();
            locale = in.readString();
            lastModified = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(id);
            parcel.writeString(authid);
            parcel.writeString(name);
            parcel.writeString(nickname);
            parcel.writeString(pictureURL);
            parcel.writeString(locale);
            parcel.writeString(lastModified);
        }

        public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
            public Profile createFromParcel(Parcel in) {
                return new Profile(in);
            }

            public Profile[] newArray(int size) {
                return new Profile[size];
            }
        };
    }

    /**
     * Holds editable copies of nickname, locale, picture URL and lastModified, plus a local image
     * Uri, separate from the wrapped Profile until commit.
     */
    public static class EditableProfile implements Parcelable, EditableState<Profile> {
        private Profile profile;
        private String nickname;
        private String pictureURL;
        private String locale;
        private String lastModified;
        private Uri localUri;
        private boolean readOnly;
        private boolean isNew;

        /**
         * The profile must be non-null because its fields are copied at once; name and id are not
         * copied and cannot be edited here.
         */
        public EditableProfile( Profile profile, boolean readOnly, boolean isNew ) {
            this.profile = profile;
            this.nickname = profile.nickname;
            this.locale = profile.locale;
            this.lastModified = profile.lastModified;
            this.pictureURL = profile.pictureURL;
            this.readOnly = readOnly;
            this.isNew = isNew;
        }

        /**
         * Null and empty strings count as equal, e.g. a null nickname against "" is no change. Any
         * local image Uri counts as a change.
         */
        @Override
        public boolean isChanged() {
            return !Objects.equals(StringUtils.defaultString(this.nickname), StringUtils.defaultString(profile.nickname)) ||
                    !Objects.equals(StringUtils.defaultString(this.locale), StringUtils.defaultString(profile.locale)) ||
                    !Objects.equals(StringUtils.defaultString(this.pictureURL), StringUtils.defaultString(profile.pictureURL)) ||
                    (this.localUri != null);
        }
        @Override
        public boolean isChangedImage() {
            return
                    !Objects.equals(StringUtils.defaultString(this.pictureURL), StringUtils.defaultString(profile.pictureURL)) ||
                    (this.localUri != null);
        }
        /**
         * Writes the edits into the wrapped Profile object itself and returns that same instance,
         * so anything holding the profile sees the new values.
         */
        @Override
        public Profile commit( ) {
            profile.nickname = this.nickname;
            profile.locale = this.locale;
            profile.pictureURL = this.pictureURL;
            profile.lastModified = this.lastModified;
            return profile;
        }
        /**
         * The name edited here is the nickname, not Profile.name.
         */
        @Override
        public String getName() {
            return nickname;
        }
        @Override
        public int getMaxNameLength( ) {
            return CommonDataManager.getInstance().maxUserNameLength();
        }
        @Override
        public int getMinNameLength( ) {
            return CommonDataManager.getInstance().minUserNameLength();
        }
        @Override
        public String getImageURL() {
            return pictureURL;
        }
        @Override
        public String getLastModified() {
            return lastModified;
        }
        @Override
        public Uri getLocalUri() {
            return localUri;
        }
        @Override
        public String getLocale() {
            return locale;
        }
        @Override
        public boolean includeLocale() {
            return true;
        }
        @Override
        public boolean isNew() {
            return isNew;
        }
        @Override
        public boolean isReadOnly() {
            return readOnly;
        }
        @Override
        public void setImageURL( String imageURL ) {
            this.pictureURL = imageURL;
        }
        @Override
        public void setLastModified( String lastModified ) {
            this.lastModified = lastModified;
        }
        @Override
        public void setLocale( String locale ) {
            this.locale = locale;
        }
        @Override
        public void setLocalUri( Uri localUri ) {
            this.localUri = localUri;
        }
        /**
         * Surrounding whitespace is stripped, e.g. "  Bob " is stored as "Bob"; a null name stays
         * null.
         */
        @Override
        public void setName( String nickname ) {
            this.nickname = StringUtils.strip(nickname);
        }

        // Parcelable stuff
        private EditableProfile(Parcel in) {
            profile = in.readParcelable(Profile.class.getClassLoader());
            nickname = in.readString();
            pictureURL = in.readString();
            locale = in.readString();
            lastModified = in.readString();
            String uriString = in.readString();
            localUri = uriString == null ? null : Uri.parse(uriString);
            readOnly = Boolean.valueOf(in.readString());
            isNew = Boolean.valueOf(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel( Parcel parcel, int flags) {
            // The wrapped profile is written first, then the edited fields, the Uri as a string
            // and the two flags, in the order the Parcel constructor reads them.
            parcel.writeParcelable(profile, flags);
            parcel.writeString(nickname);
            parcel.writeString(pictureURL);
            parcel.writeString(locale);
            parcel.writeString(lastModified);
            String uriString = localUri == null ? null : localUri.toString();
            parcel.writeString(uriString);
            parcel.writeString(Boolean.toString(readOnly));
            parcel.writeString(Boolean.toString(isNew));
        }

        public static final Parcelable.Creator<EditableProfile> CREATOR = new Parcelable.Creator<EditableProfile>() {
            public EditableProfile createFromParcel(Parcel in) {
                return new EditableProfile(in);
            }

            public EditableProfile[] newArray(int size) {
                return new EditableProfile[size];
            }
        };
    }
}
