/*
 * Runs an app start as a fresh install would: the messaging provider first, then the launcher
 * SchemaActivity. It waits until any shown list has items, prints every visible text, and, in
 * native graphics mode, draws the decor view into a PNG. Apart from the wait, it makes no
 * assertions of its own.
 */
package nl.renmelix.wk2014_base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

import nl.renmelix.AppTest;

/**
 * The README's start (start.sh): FootballApplication, then the launcher screen against the cloud
 * server; prints the visible texts once the schedule has loaded and saves a screenshot.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // a new install: the messaging SDK hands the app its push token as the process starts
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SchemaActivity activity = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // loadedList accepts the first shown RecyclerView with items anywhere in the tree, not
        // only the schedule's.
        waitFor("the schedule", () -> loadedList(root));
        System.out.println("---- visible texts ----");
        for (String text : texts(root)) {
            System.out.println(text);
        }
        // Only Robolectric's NATIVE graphics mode renders real pixels. Other modes skip the
        // screenshot and print the CPU architecture instead.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The bitmap takes the decor view's size, which setup() has already measured and laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screenshot: target/screenshot.png ----");
        } else {
            System.out.println("---- no screenshot: Robolectric has no native graphics on "
                    + System.getProperty("os.arch") + " ----");
        }
    }

    private static boolean loadedList(View view) {
        // A RecyclerView ends the descent even when it is empty or hidden; its children are not
        // searched.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return view.isShown() && adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (loadedList(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
