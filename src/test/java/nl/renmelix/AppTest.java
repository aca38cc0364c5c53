package nl.renmelix;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import nl.renmelix.wk2014_base.FootballApplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the cloud server of stubs/cloud runs on the port the settings name,
 * and the process is started, as Android would, so that the app refreshes its data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startCloud() throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (int tries = 0; ; tries++) {
            try {
                CloudServer.start(8765);
                break;
            } catch (java.net.BindException e) {
                // another run still holds the port: wait for it
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // Robolectric starts no manifest providers: this one as Android would at the process start
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Robolectric keeps static fields between tests: each test starts with new singletons. */
    @After
    public void stopCloud() throws Exception {
        CloudServer.stop();
        // the app's 60 s live refresh would otherwise tick on in a later test
        Field scheduler = FootballApplication.class.getDeclaredField("mScheduledExecutorService");
        scheduler.setAccessible(true);
        ScheduledExecutorService live = (ScheduledExecutorService) scheduler.get(FootballApplication.getApplication());
        if (live != null) {
            live.shutdownNow();
        }
        String[][] singletons = {{"data.CommonDataManager", "instance"}, {"data.DataManager", "instance"},
                {"data.LiveDataManager", "instance"}, {"data.PoolDataManager", "instance"},
                {"data.SchemaDataManager", "Instance"}, {"data.TeamsManager", "Instance"},
                {"data.UserManager", "Instance"}, {"wk2014_base.AdManager", "instance"}};
        // and so are LocalBroadcastManager and the process lifecycle
        for (String[] singleton : singletons) {
            Field field = Class.forName("nl.renmelix." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // the process lifecycle as at a new process start
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "mRegistry", new LifecycleRegistry(owner));
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
    }

    private static void set(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
