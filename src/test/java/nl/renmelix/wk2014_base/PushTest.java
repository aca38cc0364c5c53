package nl.renmelix.wk2014_base;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseInitProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.CloudServer;
import nl.renmelix.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration with the cloud server, messages as notifications and their taps. */
public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> followed() {
        List<String> ids = new ArrayList<>(Preferences.getNotificationTids(app));
        ids.addAll(Preferences.getNotificationCids(app));
        return ids;
    }

    /** The message as FCM hands it to the app's service; returns the notification it posts. */
    private Notification deliver(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FCMMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** The activity a tap on the notification starts (the top of its back stack). */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newTokenAndFollowingATeamRegisterWithTheServer() {
        // a new install: Firebase hands the app a new token as it starts
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.buildActivity(SchemaActivity.class).setup();
        waitFor("the push registration", () -> FCMMessageService.registeredPushToken(app) != null);
        String token = FCMMessageService.registeredPushToken(app);
        assertEquals(Collections.singletonList("cid_1"), CloudServer.pushRegistrations().get(token));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FootballApplication.getApplication().setSelectedTeam("tid_2");
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        team.findViewById(R.id.favorite_button).performClick();
        waitFor("the new registration", () -> CloudServer.pushRegistrations().get(token).size() == 2);
        assertEquals(followed(), CloudServer.pushRegistrations().get(token));
        assertTrue(followed().contains("2"));
    }

    @Test
    public void goalMessageShowsANotificationWhoseTapOpensTheMatch() throws Exception {
        // the app is in the background: no screen was started
        Notification notification = deliver("title", "Goal!", "body", "1-0\nJesse de Wit 41'", "tag", "push_goal_message",
                "android_channel_id", FootballApplication.CATEGORY_MATCH_EVENT, "mid", "mid_103");
        assertEquals("Goal!", shadowOf(notification).getContentTitle());
        assertEquals(FootballApplication.CATEGORY_MATCH_EVENT, notification.getChannelId());
        assertEquals(R.drawable.ic_ball_small, notification.getSmallIcon().getResId());

        Intent intent = tap(notification);
        assertEquals(MatchNotificationActivity.class.getName(), intent.getComponent().getClassName());
        MatchNotificationActivity match = Robolectric.buildActivity(MatchNotificationActivity.class, intent).setup().get();
        waitFor("the match", () -> texts(match.getWindow().getDecorView()).containsAll(Arrays.asList("Netherlands", "1 - 0", "Brazil")));
    }

    @Test
    public void finalWhistleWithoutMatchOpensTheLiveTab() throws Exception {
        Notification notification = deliver("title", "Full time", "body", "2-1", "tag", "push_eind_message",
                "android_channel_id", FootballApplication.CATEGORY_FULL_TIME);
        assertEquals(R.drawable.whistle, notification.getSmallIcon().getResId());
        assertEquals(LiveActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void refusedRegistrationStoresNoTokenAndNoFollowedOnesRegisterZero() {
        // the registration request runs at once; its answer waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FCMMessageService service = Robolectric.buildService(FCMMessageService.class).create().get();
        service.onNewToken("");  // the server answers ERROR to an empty token
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FCMMessageService.registeredPushToken(app));
        assertTrue(CloudServer.pushRegistrations().isEmpty());

        service.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", FCMMessageService.registeredPushToken(app));
        // nothing followed any more: registered as ["0"]
        Preferences.setNotificationCids(app, new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0"), CloudServer.pushRegistrations().get("token-1"));
    }
}
