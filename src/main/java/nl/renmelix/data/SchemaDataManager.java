/*
 * Fetches schema data for a list of sids from the cloud through a lazily created Volley queue and
 * merges each received JSON list into a SchemaData kept in a name-keyed map. fetchSchemas sends
 * one GET per sid and wraps the caller's callback in a counting callback. That wrapper collects
 * every result and reports them together, with the last error seen, once every sid has answered. A
 * 403 counts as success and leaves an empty SchemaData registered. Responses fresh from the
 * network get a one-hour cache lifetime and trigger a local "ON_UPDATE_SCHEMADATA" broadcast
 * carrying the sid.
 */
package nl.renmelix.data;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.renmelix.state.FetchCallBack;
import nl.renmelix.utils.CacheUtils;
import nl.renmelix.utils.ListUtils;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;

import org.apache.commons.lang3.ArrayUtils;

public class SchemaDataManager {

    private static final String TAG = LogUtils.makeLogTag(SchemaDataManager.class);

    /**
     * Keyed by each SchemaData's getName(), while getSchemaForSid looks up the key "<sid>_schema";
     * the map is read and written only through the synchronized register and lookup methods.
     */
    private Map<String, SchemaData> schemaObjects;
    private static SchemaDataManager Instance = null;
    private Context context = null;
    private RequestQueue requestQueue;

    /**
     * Lazy singleton built from the application's context on the first call; synchronized so that
     * concurrent first calls still create only one instance.
     */
    public synchronized static SchemaDataManager getInstance() {
        if (Instance == null) {
            Instance = new SchemaDataManager(FootballApplication.getContext());
        }
        return Instance;
    }

    private SchemaDataManager(Context context) {
        this.context = context.getApplicationContext();
        schemaObjects = new HashMap<>();
        // Turns on Volley's debug logging for the whole process, not just for this manager's
        // requests.
        VolleyLog.DEBUG = true;
    }

    private synchronized void registerSchemaDataObject(SchemaData schemaData) {
        schemaObjects.put(schemaData.getName(), schemaData);
    }

    public synchronized SchemaData getSchemaForSid(String sid) {
        return schemaObjects.get(String.format("%s_schema", sid));
    }

    /**
     * The queue is created on first use and then reused for every request and for the cache
     * lookups in parseNetworkResponse.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, which is added to the current time to give cached schema
     * responses their expiry.
     */
    private static final int EXPIRATION_HOUR = 1000 * 60 * 60; // 1 hour

    public void fetchSchemas(final List<String> sids, final FetchCallBack fetchCallBack) {
        final FetchCallBack finishedCallback = new FetchCallBack() {
            // Starts at the number of sids, and each onCallback takes one off. With three sids,
            // the caller is notified on the third call.
            final int[] count = {sids.size()};
            // Grows by the objects of each call in the order the answers arrive, which need not
            // match the order of the sids.
            Object[] schemaDatas = new Object[0];
            private Throwable foundThrowable = null;

            @Override
            public void onCallback(Throwable throwable, Object... objs) {
                if (throwable != null) {
                    LogUtils.LOGE(TAG, throwable.getMessage(), throwable);
                    // Each later error replaces the one kept before, so the caller receives only
                    // the most recent one.
                    foundThrowable = throwable;
                }
                --count[0];
                LogUtils.LOGI(TAG, "fetchSchemas: finishedCallback " + Arrays.toString(count));
                // A call with no objects adds nothing. A call whose object is null (an error for
                // an unknown sid) adds a null entry.
                schemaDatas = ArrayUtils.addAll(schemaDatas, objs);
                // Uses <= rather than == so that the empty-list path, which takes the count from 0
                // to -1, still reports.
                if (count[0] <= 0) {
                    if (fetchCallBack != null) {
                        fetchCallBack.onCallback(foundThrowable, schemaDatas);
                    }
                }
            }
        };
        // With no sids, one call with no objects reports at once with a null error and an empty
        // array.
        if (ListUtils.isEmpty(sids)) {
            finishedCallback.onCallback(null);
        } else {
            String cloudUrl = CommonDataManager.getInstance().cloudUrl();
            for (final String sid : sids) {
                LogUtils.LOGI(TAG, "fetchSchemas: fetchDiffFromCloud " + sid);
                try {
                    // URLEncoder turns '#' into "%23", so "diff#latest.json" is sent as part of
                    // the path instead of as a URL fragment; the same string is then used as the
                    // cache key in parseNetworkResponse.
                    final String url = cloudUrl +
                            "/schemadata/" + String.format("%s_schema", sid) +
                            "/" + URLEncoder.encode("diff#latest.json", "utf-8");
                    JsonRequest<SchemaData> gsonRequest = new JsonRequest<SchemaData>(Request.Method.GET, url,
                            null,
                            (SchemaData schemaData) -> {
                                finishedCallback.onCallback(null, schemaData);
                            },
                            volleyError -> {
                                //ignore 403
                                if (volleyError != null) {
                                    NetworkResponse networkResponse = volleyError.networkResponse;
                                    // A 403 counts as success: an empty SchemaData is registered
                                    // when none is, so later lookups for this sid find an object.
                                    if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                        volleyError = null;
                                        if (getSchemaForSid(sid) == null) {
                                            String cid = CommonDataManager.getInstance().competitionsInfo().cidForSid(sid);
                                            SchemaData data = new SchemaData(cid, sid, null);
                                            registerSchemaDataObject(data);
                                        }
                                    }
                                }
                                // For any other error, the caller still gets whatever SchemaData
                                // is already registered for the sid (null if none), along with the
                                // error.
                                SchemaData schemaData = getSchemaForSid(sid);
                                finishedCallback.onCallback(volleyError, schemaData);
                            }) {
                        private boolean networkHttpComplete;
                        private boolean cacheHit;

                        // Each marker resets both flags, so they describe only the latest tag;
                        // parseNetworkResponse relies on networkHttpComplete to tell a fresh
                        // download from a cached answer.
                        @Override
                        public void addMarker(String tag) {
                            super.addMarker(tag);
                            cacheHit = "cache-hit".equals(tag);
                            networkHttpComplete = "network-http-complete".equals(tag);
                        }

                        @Override
                        protected Response<SchemaData> parseNetworkResponse(NetworkResponse response) {
                            try {
                                Cache.Entry cacheEntry = getRequestQueue().getCache().get(url);
                                SchemaData data = getSchemaForSid(sid);
                                // A response that did not just arrive from the network reuses
                                // registered data as it is, parsing only when nothing is
                                // registered, and keeps the existing cache entry without
                                // broadcasting.
                                if (!networkHttpComplete) {
                                    if (data == null) {
                                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                                        data = from(data, jsonString);
                                    }
                                    return Response.success(data, cacheEntry);
                                }
                                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                                // When the server sends no usable cache headers, CacheUtils builds
                                // an entry so the response can still be cached.
                                if (entry == null) {
                                    entry = CacheUtils.overrideNoCacheEntry(response);
                                }
                                // Both the hard and the soft expiry are set to now plus one hour,
                                // overriding whatever the server's headers said.
                                entry.softTtl = entry.ttl = System.currentTimeMillis() + EXPIRATION_HOUR;
                                // Merges into the registered data instead of replacing it, since
                                // the payload is a diff.
                                data = from(data, jsonString);

                                Intent intent = new Intent("ON_UPDATE_SCHEMADATA");
                                intent.putExtra("sid", sid);
                                // Sent only on the network path, so listeners hear of actual
                                // downloads and not of cache replays.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                return Response.success(data, entry);
                            } catch (Throwable e) {
                                // Any failure in parsing or merging becomes a VolleyError and
                                // reaches the error listener, which reports the sid's registered
                                // data with that error.
                                return Response.error(new VolleyError(e));
                            }
                        }

                        // Parses the JSON without a target type. When no data exists it creates
                        // and registers an empty SchemaData for the sid first. Only a top-level
                        // JSON list is merged into dataDict; any other shape leaves the data
                        // unchanged.
                        SchemaData from(SchemaData schemaData, String jsonString) {
                            Object receivedObject = new Gson().fromJson(jsonString, Object.class);
                            // reload
                            if (schemaData == null) {
                                LogUtils.LOGI(TAG, sid + " is null, reloading");

                                String cid = CommonDataManager.getInstance().competitionsInfo().cidForSid(sid);
                                schemaData = new SchemaData(cid, sid, null);
                                registerSchemaDataObject(schemaData);
                            }
                            if (receivedObject instanceof List) {
                                Map dataDict = Merge.merge(schemaData.dataDict, (List) receivedObject);
                                schemaData.updateData(dataDict);
                            }
                            return schemaData;
                        }
                    };
                    addToRequestQueue(gsonRequest);
                } catch (Throwable throwable) {
                    LogUtils.LOGI(TAG, throwable.getMessage(), throwable);
                    // ignore and notify finish
                    finishedCallback.onCallback(throwable);
                }
            }
        }
    }
}
