/*
 * Checks that the test process runs FootballApplication and that the launcher SchemaActivity, once
 * set up, has a bottom navigation view with the competitions item selected.
 */
package nl.renmelix.wk2014_base;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import nl.renmelix.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsBottomNavigation() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FootballApplication);
        SchemaActivity activity = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        BottomNavigationView navigation = activity.getBottomNavigationView();
        assertNotNull(navigation);
        assertEquals(R.id.action_competitions, navigation.getSelectedItemId());
    }
}
