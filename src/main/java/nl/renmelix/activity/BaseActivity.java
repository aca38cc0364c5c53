/*
 * Shared base for the app's activities. onCreate hands the saved state to readBundle, or else the
 * launch extras, or else an empty bundle, then sets the layout and wires whichever of toolbar,
 * drawer, bottom navigation, pull-to-refresh and progress view that layout contains. Each piece is
 * looked up by id and skipped when absent, so later calls on it tolerate a null. Whether a screen
 * counts as top level decides between a drawer toggle with bottom navigation and a back arrow with
 * a locked drawer. Subclasses supply the bottom-navigation contents, its item handling and the
 * refresh action, and pending handler posts are dropped on destroy.
 */
package nl.renmelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import nl.renmelix.wk2014_base.R;

/**
 * Chrome of every screen: toolbar, navigation drawer, bottom navigation, pull-to-refresh and the
 * progress indicator. onCreate reads the bundle (saved state, else the launch extras, never null)
 * and then sets the content layout, so subclasses can look up views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Runs posts on the main thread; onDestroy clears everything still queued on it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from onCreate until onDestroy; isActive also excludes a finishing activity.
     */
    private boolean active;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;

        // Saved state wins over the extras, so a recreated screen restores what it last saved
        // rather than what it was launched with; readBundle never receives null.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        readBundle(bundle != null ? bundle : new Bundle());

        // readBundle runs before the layout exists, so it can only read values, not touch views.
        setContentLayout();

        progress = findViewById(R.id.progress);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar must become the support action bar before setupDrawer, because
            // setupDrawer reads getSupportActionBar to show the back arrow.
            setSupportActionBar(toolbar);
        }
        setupDrawer();
        setupBottomNavigationView();
        setupSwipeRefresh();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // A null token removes every pending runnable and message, so nothing posted earlier runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isActive() {
        // Both checks are needed: active is still true while finish() is under way, which only
        // isFinishing reports.
        return active && !isFinishing();
    }

    protected void readBundle(Bundle bundle) {
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_standard);
    }

    /**
     * Top level screens (the tabs) get the drawer toggle and the bottom navigation; the others
     * get a back arrow, a locked drawer and no bottom navigation. Tabs are started without
     * extras (newIntent(Context)), detail screens always carry some.
     */
    protected boolean isTopLevelActivity() {
        return getIntent().getExtras() == null;
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.navigation_view);
        ActionBar actionBar = getSupportActionBar();
        // The drawer is usable only when both views exist and the screen is top level; in every
        // other case it is locked closed and the up arrow is shown instead.
        if (drawerLayout != null && navView != null && isTopLevelActivity()) {
            navigationView = navView;
            setupMenu(navigationView);
            if (toolbar != null) {
                // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets
                // the icon to the drawer's current state; the two int arguments are the open and
                // close description string resources, here 0.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
                drawerLayout.addDrawerListener(toggle);
                toggle.syncState();
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setupMenu(NavigationView navigationView) {
        // Returning false leaves the tapped item unmarked in the drawer; the drawer is closed
        // after the subclass has handled the item.
        navigationView.setNavigationItemSelectedListener(item -> {
            navigationItemSelected(item);
            closeDrawer();
            return false;
        });
    }

    public boolean navigationItemSelected(MenuItem item) {
        closeDrawer();
        return false;
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected void setupBottomNavigationView() {
        BottomNavigationView view = findViewById(R.id.bottom_navigation);
        if (view != null) {
            // On other screens the bar is hidden and bottomNavigationView stays null, so
            // getBottomNavigationView returns null there.
            if (isTopLevelActivity()) {
                bottomNavigationView = view;
                initBottomNavigationView(view);
                view.setOnItemSelectedListener(this::onBottomNavigationItemSelected);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected abstract void initBottomNavigationView(BottomNavigationView bottomNavigationView);

    public abstract boolean onBottomNavigationItemSelected(@NonNull MenuItem item);

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Uses the layout's SwipeRefreshLayout (id swipe_refresh_layout) or wraps the fragment
     * container in one.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout == null) {
            View content = findViewById(R.id.fragment_container);
            // No container, or one without a parent to swap into, means no pull-to-refresh; the
            // refresh calls below then do nothing.
            if (content == null || !(content.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) content.getParent();
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The container is taken out at its index and the wrapper put back at the same index
            // with the container's old layout params, so the surrounding layout keeps its order
            // and sizing, while the container now fills the wrapper.
            parent.removeViewAt(index);
            swipeRefreshLayout = new SwipeRefreshLayout(this);
            // The same id lets a later findViewById(R.id.swipe_refresh_layout) find the wrapper
            // like an inflated one.
            swipeRefreshLayout.setId(R.id.swipe_refresh_layout);
            swipeRefreshLayout.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(swipeRefreshLayout, index, params);
        }
        swipeRefreshLayout.setOnRefreshListener(this::requestDataRefresh);
        // While this returns false, any pull down starts a refresh; subclasses return true while
        // their content can still scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback((p, child) -> canSwipeRefreshChildScrollUp());
    }

    protected abstract void requestDataRefresh();

    protected void onRefreshingStateChanged(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    public boolean canShowEmptyView() {
        return false;
    }

    protected void showProgress() {
        if (progress != null) {
            // Cancelling drops a running fade-out whose end action would otherwise hide the view
            // right after it is shown; alpha is reset because the fade may have left it partly
            // transparent.
            progress.animate().cancel();
            progress.setAlpha(1f);
            progress.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress(boolean immediate) {
        if (progress != null) {
            if (immediate) {
                progress.setVisibility(View.GONE);
            } else {
                // The view is hidden only when the fade completes; a cancelled fade skips the end
                // action.
                progress.animate().alpha(0f).withEndAction(() -> progress.setVisibility(View.GONE));
            }
        }
    }

    protected void setToolbarInset(int attrResId) {
        TypedValue value = new TypedValue();
        // The attribute must resolve in the current theme; its dimension is converted to pixels
        // and applied as the start inset, with the end inset kept.
        if (toolbar != null && getTheme().resolveAttribute(attrResId, value, true)) {
            int inset = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            toolbar.setContentInsetsRelative(inset, toolbar.getContentInsetEnd());
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            // Without an action bar the activity title is set instead; the subtitle below has no
            // such fallback.
            setTitle(title);
        }
    }

    public void setToolbarSubTitle(CharSequence subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }
}
