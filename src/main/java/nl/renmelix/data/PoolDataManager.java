/*
 * Talks to the pool API through one Volley queue. Public methods build a path and an optional JSON
 * or image body. send adds the bearer header, parses the answer with Gson into plain maps and
 * lists, and hands it to the success or failure callback. Pool lists are kept per uid until a
 * clear call. The nested Pool, MemberPool and EditablePool types carry pool documents between
 * screens as Parcelables, with EditablePool tracking unsaved name and image edits.
 */
package nl.renmelix.data;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.auth0.android.result.Credentials;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.state.EditableState;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Client of the pool API (R.string.pool_url). Every request sends
 * "Authorization: Bearer <accessToken>"; callbacks run on the main thread. An error body with a
 * "message" fails with an UpdateResult.UpdateResultException.
 */
public class PoolDataManager {
    private static PoolDataManager instance;

    private final Gson gson = new Gson();
    private final RequestQueue requestQueue;
    private final String baseUrl;
    /**
     * Pool lists per uid from fetchPools; entries stay until clearCacheForPools or clearCache
     * empties the whole map.
     */
    private final Map<String, List<MemberPool>> poolsCache = new HashMap<>();

    /**
     * Uses the application context for the queue and reads the base URL once; every request path
     * is appended to it.
     */
    private PoolDataManager() {
        Context context = FootballApplication.getContext();
        requestQueue = Volley.newRequestQueue(context);
        baseUrl = context.getString(R.string.pool_url);
    }

    public static synchronized PoolDataManager getInstance() {
        if (instance == null) {
            instance = new PoolDataManager();
        }
        return instance;
    }

    public interface Success<T> {
        void onSuccess(T value);
    }

    public interface Failure {
        void onFailure(Throwable e);
    }

    public void syncUser(Credentials credentials, String name, String nickname, String pictureURL, String locale,
                         Success<UpdateResult> success, Failure failure) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("nickname", nickname);
        body.put("picture", pictureURL);
        body.put("locale", locale);
        // The four profile fields go as one JSON object in a POST; the answer map becomes an
        // UpdateResult.
        send(Request.Method.POST, "/user/sync", credentials, json(body),
                result -> success.onSuccess(new UpdateResult((Map) result)), failure);
    }

    public void saveUser(Credentials credentials, String uid, String nickname, String locale,
                         Success<UpdateResult> success, Failure failure) {
        Map<String, Object> body = new HashMap<>();
        body.put("nickname", nickname);
        body.put("locale", locale);
        // Only nickname and locale are sent; the uid goes in the path, percent-encoded.
        send(Request.Method.PUT, "/user/" + encode(uid), credentials, json(body),
                result -> success.onSuccess(new UpdateResult((Map) result)), failure);
    }

    public void fetchPools(Credentials credentials, String uid, Success<List<MemberPool>> success, Failure failure) {
        // A hit answers synchronously on the caller's thread, whereas a network answer is
        // delivered by Volley on the main thread.
        List<MemberPool> cached = poolsCache.get(uid);
        if (cached != null) {
            // Each caller gets a fresh list, so adding or removing items never changes the cached
            // one; the MemberPool objects inside are shared.
            success.onSuccess(new ArrayList<>(cached));
            return;
        }
        send(Request.Method.GET, "/user/" + encode(uid) + "/pools", credentials, null, result -> {
            List<MemberPool> pools = new ArrayList<>();
            // Gson parsed the answer as Object, so a JSON array arrives as a List and each member
            // object as a Map.
            for (Object member : (List) result) {
                pools.add(new MemberPool((Map) member));
            }
            poolsCache.put(uid, pools);
            success.onSuccess(new ArrayList<>(pools));
        }, failure);
    }

    public void fetchMyPredictions(Credentials credentials, String uid, String sid, Success<Map> success, Failure failure) {
        // Same request as fetchUserPredictions, with the caller's own uid.
        fetchUserPredictions(credentials, uid, sid, success, failure);
    }

    /** The answer echoes the sid as asked under "sid", with "matches": { mid: prediction }. */
    public void fetchUserPredictions(Credentials credentials, String uid, String sid, Success<Map> success, Failure failure) {
        send(Request.Method.GET, "/predictions/" + encode(uid) + "/" + encode(sid), credentials, null,
                result -> success.onSuccess((Map) result), failure);
    }

    public void activePoolMembers(Credentials credentials, String pid, String sid, int index, String sortBy,
                                  Success<Map<String, Object>> success, Failure failure) {
        // The sort parameter is left out when sortBy is null: pid "p1", sid "s" and index 2 give
        // /pool/p1/members?sid=s&index=2.
        String path = "/pool/" + encode(pid) + "/members?sid=" + encode(sid) + "&index=" + index
                + (sortBy == null ? "" : "&sort=" + encode(sortBy));
        send(Request.Method.GET, path, credentials, null, result -> success.onSuccess((Map<String, Object>) result), failure);
    }

    public void memberRanking(Credentials credentials, String mid, String sid, Success<Map> success, Failure failure) {
        send(Request.Method.GET, "/member/" + encode(mid) + "/ranking?sid=" + encode(sid), credentials, null,
                result -> success.onSuccess((Map) result), failure);
    }

    /** Uploads the image bytes as they are (the cropper writes a small JPEG). */
    public void savePoolImage(Credentials credentials, String pid, Uri localUri, Success<UpdateResult> success, Failure failure) {
        // The whole image is read into memory first, because send takes the body as a byte array.
        byte[] bytes;
        try (InputStream in = FootballApplication.getContext().getContentResolver().openInputStream(localUri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            failure.onFailure(e);
            return;
        }
        // POST to a path ending in /image is what makes send label the body image/jpeg.
        send(Request.Method.POST, "/pool/" + encode(pid) + "/image", credentials, bytes,
                result -> success.onSuccess(new UpdateResult((Map) result)), failure);
    }

    public void savePool(Credentials credentials, String pid, String mid, EditablePool pool,
                         Success<UpdateResult> success, Failure failure) {
        // The edited values come from the EditablePool; mid goes in the body here, unlike
        // deletePool, where it is a query parameter.
        Map<String, Object> body = new HashMap<>();
        body.put("mid", mid);
        body.put("name", pool.getName());
        body.put("imageurl", pool.getImageURL());
        body.put("last_modified", pool.getLastModified());
        send(Request.Method.PUT, "/pool/" + encode(pid), credentials, json(body),
                result -> success.onSuccess(new UpdateResult((Map) result)), failure);
    }

    public void deletePool(Credentials credentials, String pid, String mid, Success<UpdateResult> success, Failure failure) {
        // mid travels as a query parameter because this DELETE has no body.
        send(Request.Method.DELETE, "/pool/" + encode(pid) + "?mid=" + encode(mid), credentials, null,
                result -> success.onSuccess(new UpdateResult((Map) result)), failure);
    }

    public void clearCacheForPools() {
        // Drops every uid's pool list, so the next fetchPools goes to the network.
        poolsCache.clear();
    }

    public void clearCache() {
        clearCacheForPools();
    }

    private byte[] json(Object body) {
        // Gson writes maps as JSON objects; the text is sent as UTF-8, matching the declared
        // charset.
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        // Uri.encode percent-encodes reserved characters such as "/" and "?", so an id stays one
        // path segment or one query value.
        return Uri.encode(value);
    }

    /** Parses the JSON answer; a failure with a server {message} becomes an UpdateResultException. */
    private void send(int method, String path, Credentials credentials, byte[] body, Success<Object> success, Failure failure) {
        // Volley calls this for HTTP errors, network failures and parse errors alike; only an
        // error carrying a response body can yield a server message.
        Request<Object> request = new Request<Object>(method, baseUrl + path, error -> {
            NetworkResponse response = error.networkResponse;
            Object result = null;
            if (response != null && response.data != null) {
                try {
                    result = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), Object.class);
                } catch (RuntimeException e) {
                    // not JSON: the Volley error is reported
                }
            }
            // A JSON object with a string "message" becomes an UpdateResultException that keeps
            // both the Volley error and the parsed answer. Any other case passes the Volley error
            // through, including a ParseError from parseNetworkResponse, which carries no
            // response.
            if (result instanceof Map && ((Map) result).get("message") instanceof String) {
                failure.onFailure(new UpdateResult.UpdateResultException(error, new UpdateResult((Map) result)));
            } else {
                failure.onFailure(error);
            }
        }) {
            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    Object result = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), Object.class);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (RuntimeException e) {
                    // A malformed body turns into a ParseError, which reaches the error listener
                    // instead of success.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                // Volley calls this on the main thread with the value parsed above.
                success.onSuccess(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley asks for headers when it performs the request, so the token is read from
                // the credentials at that moment.
                headers.put("Authorization", "Bearer " + credentials.getAccessToken());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Only the image upload is labelled JPEG; every other request, including those
                // with no body, is declared as UTF-8 JSON.
                return method == Method.POST && path.endsWith("/image") ? "image/jpeg" : "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Null for GET and DELETE, so those requests carry no body.
                return body;
            }
        };
        // Volley's response cache is off, so each call reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * A pool document reduced to id, name, image URL and last-modified value; immutable and
     * compared by all four fields.
     */
    public static class Pool implements Parcelable {
        private final String pid;
        private final String name;
        private final String imageUrl;
        private final String lastModified;

        Pool(String pid, String name, String imageUrl, String lastModified) {
            this.pid = pid;
            this.name = name;
            this.imageUrl = imageUrl;
            this.lastModified = lastModified;
        }

        Pool(Map document) {
            // Reads the server keys "_id" and "imageurl"; the last-modified value is taken out of
            // the document by PoolUtils.
            this((String) document.get("_id"), (String) document.get("name"), (String) document.get("imageurl"),
                    PoolUtils.getLastModified(document));
        }

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLastModified() {
            return lastModified;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Pool pool = (Pool) o;
            return Objects.equals(pid, pool.pid) && Objects.equals(name, pool.name) &&
                    Objects.equals(imageUrl, pool.imageUrl) && Objects.equals(lastModified, pool.lastModified);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pid, name, imageUrl, lastModified);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order must match CREATOR, which passes the strings to the constructor in
            // this order.
            parcel.writeString(pid);
            parcel.writeString(name);
            parcel.writeString(imageUrl);
            parcel.writeString(lastModified);
        }

        public static final Parcelable.Creator<Pool> CREATOR = new Parcelable.Creator<Pool>() {
            public Pool createFromParcel(Parcel in) {
                return new Pool(in.readString(), in.readString(), in.readString(), in.readString());
            }

            public Pool[] newArray(int size) {
                return new Pool[size];
            }
        };
    }

    /** A membership: its id (mid), the pool and whether the member owns it. */
    public static class MemberPool implements Parcelable {
        private final String mid;
        private final boolean owner;
        /**
         * The only mutable field; setPool replaces it, which also changes what equals and hashCode
         * return.
         */
        private Pool pool;

        MemberPool(String mid, boolean owner, Pool pool) {
            this.mid = mid;
            this.owner = owner;
            this.pool = pool;
        }

        MemberPool(Map document) {
            // owner is true only when the document holds Boolean true, so a missing or non-boolean
            // value means not owner; the nested "pool" object becomes the Pool.
            this((String) document.get("_id"), Boolean.TRUE.equals(document.get("owner")), new Pool((Map) document.get("pool")));
        }

        public String getMid() {
            return mid;
        }

        public String getPid() {
            return pool.getPid();
        }

        public Pool getPool() {
            return pool;
        }

        public void setPool(Pool pool) {
            this.pool = pool;
        }

        public String getPoolName() {
            return pool.getName();
        }

        public String getPoolImageUrl() {
            return pool.getImageUrl();
        }

        public String getPoolLastModified() {
            return pool.getLastModified();
        }

        public boolean isOwner() {
            return owner;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MemberPool that = (MemberPool) o;
            return owner == that.owner && Objects.equals(mid, that.mid) && Objects.equals(pool, that.pool);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mid, owner, pool);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(mid);
            // The flag goes as a string and is read back with Boolean.parseBoolean; the pool
            // follows, nested as its own Parcelable.
            parcel.writeString(Boolean.toString(owner));
            parcel.writeParcelable(pool, flags);
        }

        public static final Parcelable.Creator<MemberPool> CREATOR = new Parcelable.Creator<MemberPool>() {
            public MemberPool createFromParcel(Parcel in) {
                // Reads mid, owner and pool in the order writeToParcel wrote them, using Pool's
                // class loader for the nested object.
                return new MemberPool(in.readString(), Boolean.parseBoolean(in.readString()),
                        in.readParcelable(Pool.class.getClassLoader()));
            }

            public MemberPool[] newArray(int size) {
                return new MemberPool[size];
            }
        };
    }

    /** An editable copy of a Pool's name and image; commit returns a new Pool with the edits. */
    public static class EditablePool implements EditableState<Pool> {
        /**
         * The original pool stays unchanged as the baseline for isChanged and supplies the pid for
         * commit.
         */
        private final Pool pool;
        private final boolean readOnly;
        private String name;
        private String imageURL;
        private String lastModified;
        /**
         * An image picked on the device and not yet uploaded; its presence alone counts as an
         * image change.
         */
        private Uri localUri;

        public EditablePool(Pool pool, boolean readOnly) {
            this.pool = pool;
            this.readOnly = readOnly;
            this.name = pool.getName();
            this.imageURL = pool.getImageUrl();
            this.lastModified = pool.getLastModified();
        }

        @Override
        public boolean isChanged() {
            // Null and empty names compare equal through defaultString, so turning a null name
            // into "" is not a change.
            return !Objects.equals(StringUtils.defaultString(name), StringUtils.defaultString(pool.getName())) || isChangedImage();
        }

        @Override
        public boolean isChangedImage() {
            return !Objects.equals(StringUtils.defaultString(imageURL), StringUtils.defaultString(pool.getImageUrl())) ||
                    localUri != null;
        }

        @Override
        public Pool commit() {
            // localUri and readOnly are left out of the result; only the pid, edited name, image
            // URL and last-modified value go in.
            return new Pool(pool.getPid(), name, imageURL, lastModified);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getMaxNameLength() {
            // The limits come from the shared common data, not from this pool.
            return CommonDataManager.getInstance().maxPoolNameLength();
        }

        @Override
        public int getMinNameLength() {
            return CommonDataManager.getInstance().minPoolNameLength();
        }

        @Override
        public String getImageURL() {
            return imageURL;
        }

        @Override
        public String getLastModified() {
            return lastModified;
        }

        @Override
        public Uri getLocalUri() {
            return localUri;
        }

        /**
         * Pools carry no locale, so none is reported or included, and setLocale ignores its
         * argument.
         */
        @Override
        public String getLocale() {
            return null;
        }

        @Override
        public boolean includeLocale() {
            return false;
        }

        /**
         * An EditablePool always wraps an existing pool.
         */
        @Override
        public boolean isNew() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        @Override
        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        @Override
        public void setLastModified(String lastModified) {
            this.lastModified = lastModified;
        }

        @Override
        public void setLocale(String locale) {
        }

        @Override
        public void setLocalUri(Uri localUri) {
            this.localUri = localUri;
        }

        @Override
        public void setName(String name) {
            // Leading and trailing whitespace is removed before storing, so "  Cup " is saved as
            // "Cup"; null stays null.
            this.name = StringUtils.strip(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Pool first, then readOnly as a string, then the edits; CREATOR reads in the same
            // order.
            parcel.writeParcelable(pool, flags);
            parcel.writeString(Boolean.toString(readOnly));
            parcel.writeString(name);
            parcel.writeString(imageURL);
            parcel.writeString(lastModified);
            parcel.writeString(localUri == null ? null : localUri.toString());
        }

        public static final Parcelable.Creator<EditablePool> CREATOR = new Parcelable.Creator<EditablePool>() {
            public EditablePool createFromParcel(Parcel in) {
                // The constructor copies the original pool's values, so the saved edits must be
                // assigned afterwards to replace them.
                EditablePool editable = new EditablePool(in.readParcelable(Pool.class.getClassLoader()),
                        Boolean.parseBoolean(in.readString()));
                editable.name = in.readString();
                editable.imageURL = in.readString();
                editable.lastModified = in.readString();
                String uri = in.readString();
                // The local image travels as its string form and is parsed back, or stays null.
                editable.localUri = uri == null ? null : Uri.parse(uri);
                return editable;
            }

            public EditablePool[] newArray(int size) {
                return new EditablePool[size];
            }
        };
    }
}
