package nl.renmelix;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import cloud.CloudServer;
import com.android.volley.RequestQueue;
import nl.renmelix.fragment.NewStandardRecycleFragment;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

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
            Object manager = field.get(null);
            // its worker threads would otherwise deliver into a later test's main looper
            for (Field worker : manager == null ? new Field[0] : manager.getClass().getDeclaredFields()) {
                worker.setAccessible(true);
                Object value = worker.get(manager);
                if (value instanceof ExecutorService) {
                    ((ExecutorService) value).shutdownNow();
                    ((ExecutorService) value).awaitTermination(10, TimeUnit.SECONDS);
                } else if (value instanceof RequestQueue) {
                    ((RequestQueue) value).cancelAll(request -> true);
                    ((RequestQueue) value).stop();
                }
            }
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

    /** Serves a copy of the cloud data (stubs/cloud/data) in place of the original; the copy's folder. */
    public static Path serveCopy() throws Exception {
        Path source = Paths.get("stubs/cloud/data");
        Path copy = Files.createTempDirectory("cloud");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        CloudServer.stop();
        CloudServer.start(8765, copy.toString());
        return copy;
    }

    public static void replace(Path file, String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(file + " has " + from, text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    public static boolean loaded(Fragment fragment) {
        return fragment instanceof NewStandardRecycleFragment && ((NewStandardRecycleFragment<?, ?>) fragment).getAdapter() != null
                && ((NewStandardRecycleFragment<?, ?>) fragment).getAdapter().getItemCount() > 0;
    }

    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The texts of the laid out rows of the fragment's list. */
    /** The texts of the activity's tabs, in order. */
    public static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    public static List<String> rows(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        layout(list);
        return texts(list);
    }

    /** Taps the first row of the fragment's list whose texts, joined by spaces, hold the text. */
    public static void click(Fragment fragment, String text) {
        RecyclerView list = fragment.getView().findViewById(android.R.id.list);
        rows(fragment);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && String.join(" ", texts(holder.itemView)).contains(text)) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(fragment));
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
