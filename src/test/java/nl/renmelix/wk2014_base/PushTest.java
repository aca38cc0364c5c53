package nl.renmelix.wk2014_base;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseInitProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import nl.renmelix.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3: push registration with the cloud server, messages as notifications and their taps. */
public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app starts, as a new install, with Firebase handing it a new token. */
    private String startWithNewToken() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.buildActivity(SchemaActivity.class).setup();
        waitFor("the push registration", () -> FCMMessageService.registeredPushToken(app) != null);
        return FCMMessageService.registeredPushToken(app);
    }

    private static List<String> followed(Application app) {
        List<String> ids = new ArrayList<>(Preferences.getNotificationTids(app));
        ids.addAll(Preferences.getNotificationCids(app));
        return ids;
    }

    @Test
    public void newTokenAndFollowingATeamRegisterWithTheServer() {
        String token = startWithNewToken();
        System.out.println("XX " + token + " " + CloudServer.pushRegistrations() + " " + followed(app) + " team " + FootballApplication.getApplication().getSelectedTeam());
        assertEquals(followed(app), CloudServer.pushRegistrations().get(token));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        team.findViewById(R.id.favorite_button).performClick();
        System.out.println("XX " + followed(app));
        waitFor("the new registration", () -> followed(app).equals(CloudServer.pushRegistrations().get(token)));
        System.out.println("XX " + CloudServer.pushRegistrations());
    }
}
