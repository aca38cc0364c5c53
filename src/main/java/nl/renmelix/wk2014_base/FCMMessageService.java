/*
 * Shows a notification for each incoming FCM data message, and registers the device's push token
 * with the push server for the teams and competitions chosen in Preferences. A new token or
 * changed preferences both go through registerForFCM, which builds a JSON query and hands it to
 * PushRequestTask to run on a background thread. Only when the server answers with status "OK"
 * does onPostExecute store the token in the package-named SharedPreferences, where
 * registeredPushToken reads it back. notificationPreferencesChanged reuses that stored token, so
 * it sends nothing until one registration has succeeded.
 */
package nl.renmelix.wk2014_base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * helper class that can register this device for FCM push
 */
@SuppressWarnings({"unused"})
public class FCMMessageService extends FirebaseMessagingService {

    private static final String TAG = LogUtils.makeLogTag(FCMMessageService.class);

    // Both keys live in the SharedPreferences file named after the package; the registered flag is
    // only written, by registeredForPush.
    private static final String REGISTERED_FOR_PUSH_PREF = "registeredForPush";
    private static final String PUSH_TOKEN_PREF = "pushToken";

    // Type codes for generateBigTextStyleNotification; the only thing they change is the small
    // icon.
    private static final int NOTIFICATION_SCORE = 0;
    private static final int NOTIFICATION_START_END = 1;

    @Override
    public void onSendError(String msgID, Exception exception) {
        Log.e(TAG,msgID,exception);
    }

    @Override
    public void onNewToken(String newToken) {
        Log.i(TAG, "Refreshed token");
        // The new token is sent straight away, whatever token is stored, and is stored itself only
        // after the server confirms it.
        registerForFCM(getApplicationContext(),newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // The tag comes from the message's intent extras, not the data map; any other tag,
        // including null, leaves the score type.
        String tag = message.toIntent().getStringExtra("tag");
        int notificationType = NOTIFICATION_SCORE;
        if("push_start_message".equals(tag) || "push_eind_message".equals(tag) ||
                "push_eind_penal_message".equals(tag)) {
            // start or final score of a match
            notificationType = NOTIFICATION_START_END;
        }
         // The data map keys used are title, body, android_channel_id and mid, plus whatever
         // MatchNotificationActivity.newIntent reads.
         generateBigTextStyleNotification(notificationType, data);
    }

    /**
     * bigTextStyle notification with different icon depending on type of match
     * @param notificationType  notification type, NOTIFICATION_SCORE or NOTIFICATION_START_END
     */
    public void generateBigTextStyleNotification(int notificationType, Map<String, String> data) {

        try {
            String contentTitle = data.get("title");

            String contentText = data.get("body");
            String channelId = data.get("android_channel_id");

            long when = System.currentTimeMillis();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int smallIcon = R.drawable.ic_ball_small;
            if (notificationType == NOTIFICATION_START_END ) {
                smallIcon = R.drawable.whistle;
            }

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(contentTitle);

            // For a body such as "2-1\nGoal" the newline is at index 3, so the span runs from the
            // newline to the end and only the first line keeps the normal colour; a null body
            // takes the plain branch.
            if (contentText != null && contentText.contains("\n")) {

                int index = contentText.indexOf("\n");
                // Spannable string allows us to edit the formatting of the text. Color for 2nd part
                SpannableString str = new SpannableString(contentText);
                str.setSpan(new ForegroundColorSpan(Color.GRAY), index, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bigText.bigText(str);
            }
            else {
                bigText.bigText(contentText);
            }

            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setWhen(when)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(smallIcon)
                    .setStyle(bigText)
                    .setAutoCancel(true);


            // A mid of "mid_1234" gives request code 1234, so each match gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras for a repeat of the same
            // match; a missing or non-numeric mid leaves 0, which all such messages share.
            int requestCode = 0;
            String mid = data.get("mid");
            if (mid != null) {
                mid = StringUtils.removeStart(mid, "mid_");
                try {
                    requestCode = Integer.parseInt(mid);
                }
                catch (Throwable e) {
                    // ignore
                }
            }

            // When newIntent returns null, tapping opens LiveActivity instead, reusing an existing
            // instance on top because of CLEAR_TOP and SINGLE_TOP.
            Intent notificationIntent = MatchNotificationActivity.newIntent(this, data);
            if (notificationIntent != null) {
                // The stack builder object will contain an artificial back stack for the
                // started Activity.
                // This ensures that navigating backward from the Activity leads out of
                // your app to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Adds the Intent together with its parent back stack
                stackBuilder.addNextIntentWithParentStack(notificationIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.setContentIntent(resultPendingIntent);
            }
            else {
                Intent intent = new Intent(this, LiveActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pIntent);

            }
            Notification notification = builder.build();

            // Sound and vibration defaults are added to the built Notification rather than through
            // the builder.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            if ( manager != null ) {
                // The notification id is the current time in milliseconds cut down to an int, so
                // successive notifications normally get different ids and stack up instead of
                // replacing each other.
                manager.notify(((int) (Calendar.getInstance().getTimeInMillis())), notification);
            }
        }
        catch (Throwable e) {
            // Any failure, such as a null data map, is logged and the message is dropped without a
            // notification.
            Log.e(FCMMessageService.class.getName(),e.getMessage(),e);
        }
    }

    /**
     * register device for push for all teams and competitions in given context
     * @param context used for resources on local device
     */
    public static void registerForFCM( Context context, String pushToken ) {
        // A null token, for example when nothing has been registered yet, sends no request at all.
        if (pushToken != null) {
            List<String> tids = Preferences.getNotificationTids(context);
            List<String> cids = Preferences.getNotificationCids(context);
            List<String> params = new ArrayList<>(tids);
            params.addAll(cids);

            // Team ids come first, then competition ids: tids ["12"] and cids ["3"] give
            // ["12","3"], while empty lists give ["0"].
            if (params.isEmpty()) {
                // When no notification id is present use ["0"]
                params.add("0");
            }

            registerForPushTeamsAndCompetitionsUrl(context, pushToken, params);
        }
    }

    /**
     * teamsPref are changed: adjust Firebase push accordingly
     * @param context  used for resources on local device
     */
    public static void notificationPreferencesChanged(Context context) {
        // register new push token for new prefs teams
        registerForFCM(context, registeredPushToken(context));
    }

    /**
     * register for the given competitions and teams on the push server
     * @param context used to find resources on local device
     */
    private static void registerForPushTeamsAndCompetitionsUrl( Context context, String pushToken,
                                                                List<String> teamsAndCompetitions ) {
        final String pkgName = context.getApplicationContext().getPackageName();
        final String versionNumber = Preferences.getAppVersion(context);

        Map<String,Object> obj = new HashMap<>();

        // The "teams" entry carries both team and competition ids in one copied list.
        obj.put("teams", new ArrayList<String>(teamsAndCompetitions));
        obj.put("os", 1);
        obj.put("lang", Locale.getDefault().getLanguage() );
        obj.put("appName", pkgName);
        obj.put("pushToken", pushToken);
        obj.put("appVersion", versionNumber);
        Log.i("registerForPushTeamsUrl", "registering pushToken");

        // push
        obj.put("pushMode", "2");
        obj.put("pushType", "1");

        try {
            final Gson gson = new Gson();
            // The whole map is JSON-encoded into a single "json" query parameter on the URL from
            // the pushteamsurl resource, and Uri handles the escaping.
            String json = gson.toJson(obj);
            Uri url = Uri.parse(context.getText(R.string.pushteamsurl).toString());
            Uri uri = url.buildUpon().appendQueryParameter("json", json).build();
            // When data or the connection is not available, the request is skipped silently and no
            // token is stored; a later token refresh or preference change sends it again.
            if (FootballApplication.isDataAvailable() && FootballApplication.checkInternetConnection()) {
                new PushRequestTask(pushToken).execute(uri.toString());
            }
        }  catch (Exception e) {
            Log.e("FCMMessageService",e.getMessage(),e);
        }
    }

    /**
     * call back of register is successful
     */
    private static void registeredForPush(String pushToken) {
        // The application context is used because this runs from onPostExecute, which holds no
        // context of its own.
        Context context = FootballApplication.getContext();
        // This must be the same file and key that registeredPushToken reads, or the stored token
        // will not be found.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(),Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(REGISTERED_FOR_PUSH_PREF, true).putString(PUSH_TOKEN_PREF, pushToken).apply();
    }

    /**
     * if not registered the result is null
     * @param context used for local resources
     * @return pushToken that is currently registered
     */
    public static String registeredPushToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(),Context.MODE_PRIVATE);
        return sharedPref.getString(PUSH_TOKEN_PREF, null);
    }



    // The result is either the parsed JSON body or the Throwable that stopped the request;
    // onPostExecute acts only on a parsed JSON object.
    private static class PushRequestTask extends AsyncTask<String, Void, Object> {

        // push token that is send to server
        private String token;

        private PushRequestTask(String pushToken) {
            this.token = pushToken;
        }

        @Override
        protected Object doInBackground(String... args) {
            Object result;
            String pushTeamsURL = args[0];
            // the query holds the push token, so only the base url is logged
            LogUtils.LOGI(TAG, StringUtils.substringBefore(pushTeamsURL, "?"));
			try {
				// No request method is set, so the connection uses the default GET with all data
				// in the query string.
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(pushTeamsURL).openConnection();
				try {
					InputStream in;
					try {
						in = new BufferedInputStream(urlConnection.getInputStream());
					}
					catch (SocketTimeoutException e) {
						// A timeout is returned wrapped in an IOException without being logged;
						// onPostExecute then ignores it.
						return new IOException("Timeout", e);
					} catch (Throwable e) {
						Log.e(FCMMessageService.class.getName(),e.getMessage(),e);

						return e;
					}
					try {
						Gson gson = new Gson();
						// Gson parses into Object, so a JSON object becomes a Map and a JSON array
						// becomes a List; only the Map case can lead to storing the token.
						result = gson.fromJson(new InputStreamReader(in), Object.class);
					} catch (Throwable e) {
						// parse errors are returned without logging
						result = e;
					}
				} finally {
					// Runs on every path once the connection is open, including the early returns
					// from the stream errors above.
					urlConnection.disconnect();
				}
			}
			catch (Throwable e) {
				Log.e(FCMMessageService.class.getName(),e.getMessage(),e);

				result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Errors, non-object replies and any status other than the exact string "OK" leave the
            // stored token unchanged.
            if (result instanceof Map) {
                Log.i(TAG, "result " + result);
                Object statusValue = ((Map<?, ?>) result).get("status");
                if ("OK".equals(statusValue)) {
                    // if OK remember it
                    registeredForPush(this.token);
                }
            }
        }
    }


}
