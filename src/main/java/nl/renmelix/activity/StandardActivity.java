/*
 * Gives the app's screens a shared abstract base. It loads the header image through Glide,
 * switches bottom-navigation tabs and keeps the live-match badge current, sets up and routes
 * drawer menu entries, toggles favourites together with the notification permission, refreshes
 * data with an animated menu item, runs a delayed progress loader, and lets fragments call back
 * into the hosting activity by page index through ActivityState. The background receiver is
 * registered from onCreate to onDestroy, while the version-data and live-match receivers are
 * registered only between onResume and onPause. A refresh runs from onRefresh through doRefresh to
 * the application, and its completion callback stops the menu animation before passing on any
 * error. Subclasses change behaviour by overriding hooks such as getBottomMenuItem, the favourite
 * methods, fetchForIndex and getDataForIndex, and onPoolInvitation.
 */
package nl.renmelix.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.LiveResultData;
import nl.renmelix.data.UpdateResult;
import nl.renmelix.state.FetchCallBack;
import nl.renmelix.state.FragmentState;
import nl.renmelix.state.RankingsState;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.utils.UIUtils;
import nl.renmelix.wk2014_base.FifaRankingActivity;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.ImageActivity;
import nl.renmelix.wk2014_base.LiveActivity;
import nl.renmelix.wk2014_base.NotificationsActivity;
import nl.renmelix.wk2014_base.PoolSchemaActivity;
import nl.renmelix.wk2014_base.Preferences;
import nl.renmelix.wk2014_base.R;
import nl.renmelix.wk2014_base.SchemaActivity;
import nl.renmelix.wk2014_base.SelectCompetitionActivity;
import nl.renmelix.wk2014_base.SelectTeamActivity;
import nl.renmelix.wk2014_base.TeamActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Most hooks here return a value that leaves their feature off, such as 0, false, null or no work;
 * isToolbarImageDetailEnabled is the exception and returns true.
 */
public abstract class StandardActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(StandardActivity.class);
    /**
     * Resource ids for the empty view's title and description; 0 keeps whatever text the layout
     * already holds, because setupEmptyView skips a zero id.
     */
    protected int emptyTitleResId = 0;
    protected int emptyDescriptionResId = 0;
    /**
     * Header image found under R.id.header_image; when the layout lacks it this is null, and every
     * setToolbarImage overload returns without doing anything.
     */
    protected ImageView mImageView;
    private View mEmptyView;
    /**
     * Main-looper handler used to delay mLoaderRunner; it is created in onCreate, so startLoading
     * and stopLoading must not be called before then.
     */
    private Handler mLoaderHandler;
    /**
     * Source of the current header image, kept so a header tap can open it in detail and restored
     * through the saved bundle; null while a resource image is shown.
     */
    private String mToolbarImageUri;
    /**
     * Glide cache signature that goes with mToolbarImageUri; null when none was given or a
     * resource image is shown.
     */
    private String mToolbarImageSignature;
    /**
     * Read by isLoading to skip overlapping refreshes; stopLoading sets it back to false.
     */
    private boolean mLoading;
    /**
     * Captured in onCreateOptionsMenu so getRefreshItem can look up the refresh entry; null until
     * the options menu is created.
     */
    private Menu mOptionsMenu;

    /**
     * Loader most recently passed to startLoading; each start replaces it, and stopLoading clears
     * it after calling its stop.
     */
    private Loader mLoader = null;
    /**
     * Reads mLoader when it runs rather than when it was posted, so a delayed run starts whatever
     * loader is current at that moment; any exception thrown by start is swallowed.
     */
    private Runnable mLoaderRunner = () -> {
        try {
            if (mLoader != null) {
                mLoader.start();
            }
        } catch (Exception e) {
            // ignore.
        }
    };

    private ImageView mFavoriteButton;
    /**
     * Both favourite icons are loaded the first time that state is drawn and then reused.
     */
    private Drawable mDrawableFavoriteOn;
    private Drawable mDrawableFavoriteOff;


    /**
     * Default error callback for refreshes: a null argument means success and does nothing; an
     * error is logged and passed to the application's onError together with the R.id.main_content
     * view, but only while the activity is active.
     */
    protected Callback<Throwable> showMessageWhenError = (e) -> {
        if (e != null) {
            // do not show messages if not active.
            if (isActive()) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                FootballApplication.getApplication().onError(e, this.findViewById(R.id.main_content));

            }
        }
    };

    /**
     * Shows the result's localized error text only when the result carries a message and the
     * activity is active; otherwise nothing happens.
     */
    protected void onUpdateResultMessage(UpdateResult result) {
        if (result.hasMessage() && isActive()) {
            showMessage(result.localizedErrorMessage());
        }
    }

    protected void showMessage(String message) {
        FootballApplication.getApplication().onMessage(message, this.findViewById(R.id.main_content));
    }

    /**
     * Called by the live-matches receiver; the base version only updates the bottom badge, so an
     * override that does not call super leaves the badge out of date.
     */
    protected void onUpdateLiveData(LiveResultData data, boolean fromBackground) {
        updateLiveBadge(data);
    }

    /**
     * Called when version data changes; reapplying pool visibility can finish this screen if it is
     * the pool tab and the pool has been switched off.
     */
    protected void onUpdateVersionData() {
        updatePoolMenuItemVisibility();
    }

    /**
     * Wall-clock milliseconds at which the app was last reported as backgrounded; 0 means it has
     * not been backgrounded since the last onResume.
     */
    private long backgroundedSince = 0;

    protected void onAppBackgrounded() {
        backgroundedSince = System.currentTimeMillis();
    }

    /**
     * True only when a background time is recorded and strictly more than ms has passed. For
     * example, backgrounded at 10000, now 40000 and ms 20000 gives 30000 > 20000, so true; an
     * elapsed time exactly equal to ms gives false.
     */
    public boolean hasBeenOnBackground(long ms) {
        if (backgroundedSince == 0)  {
            return false;
        } else {
            return (System.currentTimeMillis() - backgroundedSince) > ms;
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so the background time is recorded even
     * while the activity is paused.
     */
    private BroadcastReceiver onAppBackgrounded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAppBackgrounded();
        }
    };

    /**
     * Registered only between onResume and onPause, so version changes that arrive while the
     * screen is not in front are not handled here.
     */
    private BroadcastReceiver onRefreshVersionData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUpdateVersionData();
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that readBundle reads back.
        outState.putString("toolbarImageUri", mToolbarImageUri);
        outState.putString("toolbarImageSignature", mToolbarImageSignature);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);

        // Bundle.getString returns null for a missing key, so a bundle without these entries
        // leaves the header with no detail source.
        mToolbarImageUri = bundle.getString("toolbarImageUri");
        mToolbarImageSignature = bundle.getString("toolbarImageSignature");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper so the delayed loader start always runs on the UI thread.
        mLoaderHandler = new Handler(Looper.getMainLooper());

        // May be null; setEmptyVisibility then does nothing.
        this.mEmptyView = this.findViewById(android.R.id.empty);

        this.mImageView = findViewById(R.id.header_image);

        if (this.mImageView != null) {
            this.mImageView.setOnClickListener(v -> onHeaderImageClicked());
            // The transition name stays cleared so the image only takes part in a shared-element
            // transition when onHeaderImageClicked sets it just before launching; onResume clears
            // it again on return.
            this.mImageView.setTransitionName(null);
        }

        this.mFavoriteButton = findViewById(R.id.favorite_button);
        if (this.mFavoriteButton != null) {
            // Stays hidden until updateFavoriteButton, which onResume calls, decides whether this
            // screen has a favourite.
            this.mFavoriteButton.setVisibility(View.GONE);
            this.mFavoriteButton.setOnClickListener(view-> {
                // The state is toggled before the button is redrawn so the icon shows the new
                // state.
                toggleCurrentAsFavorite();
                updateFavoriteButton();
            });
        }

        LocalBroadcastManager.getInstance(this).
                registerReceiver(onAppBackgrounded,
                        new IntentFilter(FootballApplication.ON_APP_BACKGROUNDED));

    }

    /**
     * Subclasses return false to stop header taps from opening ImageActivity.
     */
    protected boolean isToolbarImageDetailEnabled() {
        return true;
    }

    /**
     * Resolves a Firebase dynamic link from the intent. If its deep link has a non-empty first pid
     * query value, that value is passed to onPoolInvitation; a query of pid=abc&pid=def gives abc.
     * The listeners are tied to this activity, so they are dropped once it stops, and a failure is
     * only logged.
     */
    protected void handleDynamicLink(Intent intent) {
        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                try {
                                    // the pool id is passed as the "pid" query parameter
                                    Map<String, List<String>> params = PoolUtils.splitQuery(deepLink);
                                    if (params.containsKey("pid")) {
                                        List<String> values = params.get("pid");
                                        // Only the first pid value is used, and an empty value is
                                        // ignored further down.
                                        if (values != null && values.size() > 0) {
                                            String pid = values.get(0);
                                            if (StringUtils.isNotEmpty(pid)) {
                                                onPoolInvitation(pid);
                                            }
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    // A decoding failure from splitQuery is logged and the link is
                                    // ignored.
                                    LogUtils.LOGE(TAG, e.getMessage(), e);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(
                        this,
                        e -> LogUtils.LOGW(TAG, e.getMessage(), e));
    }

    /**
     * Hook for subclasses that handle pool invitations; the base version ignores the id.
     */
    protected void onPoolInvitation(String pid) {
        // do nothing.
    }


    /**
     * Fills the title and description from the resource ids; a missing TextView or a zero id
     * leaves that text as it is.
     */
    protected void setupEmptyView(View view) {
        TextView tv = view.findViewById(R.id.empty_title);
        if (tv != null && emptyTitleResId != 0) {
            tv.setText(this.getResources().getString(emptyTitleResId));
        }
        tv = view.findViewById(R.id.empty_description);
        if (tv != null && emptyDescriptionResId != 0) {
            tv.setText(this.getResources().getString(emptyDescriptionResId));
        }

    }


    /**
     * Opens the current header image full-screen with a shared-element transition. It does nothing
     * when detail view is disabled or when a resource image is shown, because the uri is null
     * then. It also passes whether the header is a CircleImageView.
     */
    protected void onHeaderImageClicked() {
        if (this.isToolbarImageDetailEnabled() && this.mToolbarImageUri != null) {
            Intent intent = ImageActivity.newIntent(
                    this,
                    this.mToolbarImageUri,
                    this.mToolbarImageSignature,
                    this.mImageView instanceof CircleImageView);
            // The same name is set on the view and passed to the transition so both ends of the
            // shared-element transition match.
            this.mImageView.setTransitionName("transistionImage");
            startActivity(intent, ActivityOptionsCompat
                    .makeSceneTransitionAnimation(this, this.mImageView, "transistionImage")
                    .toBundle());
        }

    }

    /**
     * When true, the header hides itself if loading fails and shows itself when the image is
     * ready, adjusting the toolbar inset to match, and no placeholder is used.
     */
    protected boolean autoToolbarAvatarImage() {
        return false;
    }


    /**
     * Applies placeholder, animation and visibility rules to a prepared request and loads it into
     * the header view.
     */
    private void drawToolbarImage(RequestBuilder<Drawable> requestBuilder, int placeholderResId) {
        boolean autoToolbarImage = autoToolbarAvatarImage();
        // A placeholder is used only when placeholderResId is non-zero and auto mode is off.
        if (placeholderResId != 0 && !autoToolbarImage) {
            requestBuilder = requestBuilder.placeholder(placeholderResId);
        }
        // Turns off Glide's transition animation so the image appears at once.
        requestBuilder = requestBuilder.dontAnimate();
        requestBuilder =
                requestBuilder.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // In auto mode a failed load hides the header and resets the inset to
                        // actionBarInsetStart.
                        if (autoToolbarImage)   {
                            StandardActivity.this.mImageView.setVisibility(View.GONE);
                            setToolbarInset(R.attr.actionBarInsetStart);
                        }
                        // Returning false lets Glide carry on with its default handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable>
                            target, DataSource dataSource, boolean isFirstResource) {
                        // In auto mode a successful load shows the header and switches to the
                        // inset meant for an image.
                        if (autoToolbarImage)   {
                            StandardActivity.this.mImageView.setVisibility(View.VISIBLE);
                            setToolbarInset(R.attr.actionBarInsetStartImage);
                        }
                        return false;
                    }
                });


        // Copied into an effectively final local so the lambda can capture it; into() is posted to
        // the UI thread because Glide requires it to run on the main thread.
        RequestBuilder<Drawable> finalRequestBuilder = requestBuilder;
        runOnUiThread(() -> finalRequestBuilder.into(this.mImageView));

    }

    /**
     * Records the uri with no signature; imageUri must not be null, since toString is called
     * before loading.
     */
    protected void setToolbarImage(Uri imageUri, int placeholderResId) {
        if (this.mImageView != null) {
            this.mToolbarImageUri = imageUri.toString();
            this.mToolbarImageSignature = null;

            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUri);
            drawToolbarImage(requestBuilder, placeholderResId);
        }
    }

    /**
     * With both a uri and a signature, the signature is appended as a query parameter and also
     * used as Glide's cache key, so a new signature fetches the image again instead of using the
     * cached copy. A uri /img.png with signature 7 loads /img.png?signature=7; without a signature
     * the uri is loaded as given.
     */
    protected void setToolbarImage(String imageUri, String imageSignature,  int placeholderResId) {
        if (this.mImageView != null) {
            this.mToolbarImageUri = imageUri;
            this.mToolbarImageSignature = imageSignature;
            RequestBuilder<Drawable> requestBuilder;
            if (imageSignature != null && imageUri != null) {
                String url = imageUri + "?signature=" + imageSignature;

                requestBuilder =
                        Glide.with(this)
                                .load(url)
                                .signature(new ObjectKey(imageSignature));
            } else {
                requestBuilder =
                        Glide.with(this).load(imageUri);
            }

            drawToolbarImage(requestBuilder, placeholderResId);
        }
    }

    /**
     * Clears the stored source, so header taps do nothing while a resource image is shown.
     */
    protected void setToolbarImage(int resourceId) {
        if (this.mImageView != null) {
            this.mToolbarImageUri = null;
            this.mToolbarImageSignature = null;

            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(resourceId);
            drawToolbarImage(requestBuilder, 0);
        }
    }

    public String getToolbarImageUri() {
        return this.mToolbarImageUri;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onAppBackgrounded);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.mImageView != null) {
            // Clears the name set for a previous header transition so the view does not keep it
            // after returning.
            this.mImageView.setTransitionName(null);
        }
        // Resetting here means hasBeenOnBackground measures only a background period that has not
        // ended yet.
        this.backgroundedSince = 0;

        // The notification permission may have changed while the screen was away, for example in
        // system settings, so the icon is redrawn.
        updateFavoriteButton();


        LocalBroadcastManager.getInstance(this).
                registerReceiver(onRefreshVersionData, new IntentFilter(FootballApplication.ON_UPDATE_VERSION_DATA));

        // Live-match updates are only received while the screen is resumed;
        // setupBottomNavigationView sets the badge once from current data.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(onRefreshReceiver, new IntentFilter(FootballApplication.ON_UPDATE_LIVE_MATCHES));

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRefreshVersionData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRefreshReceiver);
    }

    /**
     * Reads fromBackground, which defaults to false, and passes the manager's current live data
     * rather than anything carried in the intent.
     */
    private BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean fromBackground = intent.getBooleanExtra("fromBackground", false);
            onUpdateLiveData(LiveDataManager.getInstance().getLiveResultData(), fromBackground);
        }
    };

    /**
     * Counts only live games in relevant competitions: the user's preferred live competitions when
     * include_live is set, otherwise the live ids among all competitions. A positive count is
     * shown on a badge, which is created if needed. In every other case an existing badge is
     * cleared and hidden, and no new one is created. For example, 5 live games with 2 in relevant
     * competitions shows 2, and 0 relevant games hides the badge.
     */
    public void updateLiveBadge(LiveResultData data) {
        // data must not be null, and the count is used only to skip the filtering when nothing is
        // live.
        int numOfLives = data.gameKeys().size();
        BottomNavigationView bottomNavigation = getBottomNavigationView();
        if (bottomNavigation != null) {
            if (numOfLives > 0) {
                boolean includeLive = getResources().getBoolean(R.bool.include_live);
                Collection<String> liveCompetitions;
                if (includeLive) {
                    liveCompetitions = Preferences.getPreferredLiveCompetitions(this);
                } else {
                    CommonDataManager cdm = CommonDataManager.getInstance();
                    CompetitionsInfo ci = cdm.competitionsInfo();
                    liveCompetitions = ci.liveCids(ci.allCids());
                }
                List<String> gameKeys = data.liveGameKeysForCids(liveCompetitions);

                int numOfFavoritesLives = gameKeys.size();
                if (numOfFavoritesLives > 0) {
                    BadgeDrawable badge = bottomNavigation.getOrCreateBadge(R.id.action_live);

                    badge.setBadgeTextColor(this.getColor(R.color.colorOnSecondary));
                    badge.setBackgroundColor(this.getColor(R.color.colorSecondary));
                    badge.setNumber(numOfFavoritesLives);
                    badge.setVisible(true);

                    // Returning here skips the clearing below, which handles every case that has
                    // no badge to show.
                    return;
                }
            }
            BadgeDrawable badgeDrawable = bottomNavigation.getBadge(R.id.action_live);
            if (badgeDrawable != null) {
                badgeDrawable.clearNumber();
                badgeDrawable.setVisible(false);
            }
        }
    }

    /**
     * Shows each ranking entry only when its gender is included. When both are included, each
     * title gets the men or women string as a subtitle in the secondary text colour so the two can
     * be told apart. On Android 13 and later the notifications entry is hidden until
     * POST_NOTIFICATIONS is granted.
     */
    @Override
    protected void setupMenu(NavigationView navigationView) {
        super.setupMenu(navigationView);

        navigationView.setItemIconSize(getMenuIconSize());

        Menu menu = navigationView.getMenu();

        MenuItem menRankingItem = menu.findItem(R.id.menu_men_ranking);
        MenuItem womenRankingItem = menu.findItem(R.id.menu_women_ranking);

        CommonDataManager commonDataManager = CommonDataManager.getInstance();
        if (menRankingItem != null) {
            menRankingItem.setVisible(commonDataManager.includeMen());
        }
        if (womenRankingItem != null) {
            womenRankingItem.setVisible(commonDataManager.includeWomen());
        }

        if (commonDataManager.includeMen() && commonDataManager.includeWomen() &&
                menRankingItem != null && womenRankingItem != null) {
            int color = UIUtils.getColorForAttribute(this, android.R.attr.textColorSecondary);
            CharSequence menTitle = UIUtils.createTitleWithSubTitle(menRankingItem.getTitle().toString(),
                    getResources().getString(R.string.men), color);
            menRankingItem.setTitle(menTitle);
            CharSequence womenTitle = UIUtils.createTitleWithSubTitle(womenRankingItem.getTitle().toString(),
                    getResources().getString(R.string.women), color);
            womenRankingItem.setTitle(womenTitle);

        }


        MenuItem notificationsMenuItem = menu.findItem(R.id.menu_notifications);
        if (notificationsMenuItem != null) {
            // Below TIRAMISU there is no runtime notification permission, so it counts as granted.
            boolean hasPostNotifications =
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                                    == PackageManager.PERMISSION_GRANTED;
            notificationsMenuItem.setVisible(hasPostNotifications);
        }
    }

    protected int getMenuIconSize() {
        return getResources().getDimensionPixelSize(R.dimen.nav_menu_icon_size);
    }

    /**
     * Handles the drawer entries owned here and returns true for them; any other id falls through
     * to the parent.
     */
    @Override
    public boolean navigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_competitions) {
            SelectCompetitionActivity.show(this);
            return true;
        }
        if (itemId == R.id.menu_teams) {
            SelectTeamActivity.show(this);
            return true;
        }

        if (itemId == R.id.menu_men_ranking) {
            // The men's entry passes false and the women's entry passes true.
            FifaRankingActivity.show(this, new RankingsState(false));
            return true;
        }
        if (itemId == R.id.menu_women_ranking) {
            FifaRankingActivity.show(this, new RankingsState(true));
            return true;
        }

        if (itemId == R.id.menu_notifications) {
            NotificationsActivity.show(this);
            return true;
        }
        if (itemId == R.id.menu_info) {
            showInfoDialog();
            return true;
        }

        return super.navigationItemSelected(item);
    }

    /**
     * From Android O it uses the public settings action with the package extra; earlier versions
     * use the string action with the app_package and app_uid extras.
     */
    private void openNotificationSettings() {
            Intent intent = new Intent();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        startActivity(intent);
    }

    /**
     * Switches tabs by starting the target screen with a fade and finishing this one, so tabs do
     * not pile up on the back stack. Reselecting the current tab or an unknown id starts nothing
     * but still returns true; false is returned only while the activity is finishing or destroyed.
     */
    @Override
    public boolean onBottomNavigationItemSelected(@NonNull MenuItem item) {
        if (!isFinishing() && !isDestroyed()) {
            Intent intent = null;

            int itemId = item.getItemId();
            if (!(getBottomMenuItem() == itemId)) {
                if (itemId == R.id.action_competitions) {
                    intent = SchemaActivity.newIntent(this);
                }
                if (itemId == R.id.action_live) {
                    intent = LiveActivity.newIntent(this);
                }
                if (itemId == R.id.action_teams) {
                    intent = TeamActivity.newIntent(this);
                }
                if (itemId == R.id.action_pool) {
                    intent = PoolSchemaActivity.newIntent(this);
                }
                if (intent != null) {
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subclasses return the bottom tab id they stand for; it is used to check that tab and to
     * ignore reselecting it.
     */
    protected int getBottomMenuItem() {
        // 0 means do nothing.
        return 0;
    }

    /**
     * Checks this screen's tab, gives the pool tab its translated title from the pool key, and
     * then applies pool visibility.
     */
    @Override
    protected void initBottomNavigationView(BottomNavigationView bottomNavigationView) {
        Menu menu = bottomNavigationView.getMenu();
        int menuItemNo = getBottomMenuItem();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == menuItemNo) {
                menuItem.setChecked(true);
            }
            if (menuItem.getItemId() == R.id.action_pool) {
                menuItem.setTitle(CommonDataManager.getInstance().i18n().translateKey("pool"));
            }

        }
        updatePoolMenuItemVisibility();
    }


    /**
     * Shows the pool tab only when the pool is included. If it is not included and this screen is
     * the pool tab, the method opens the schema screen and finishes, so the user is not left on a
     * hidden tab.
     */
    protected void updatePoolMenuItemVisibility() {

        BottomNavigationView bottomNavigationView = getBottomNavigationView();
        CommonDataManager commonDataManager = CommonDataManager.getInstance();
        boolean show = commonDataManager.includePool();
        if (bottomNavigationView != null) {
            MenuItem poolItem = bottomNavigationView.getMenu().findItem(R.id.action_pool);
            if (poolItem != null) {
                poolItem.setVisible(show);
            }
        }

        if (!show && this.getBottomMenuItem() == R.id.action_pool) {
            SchemaActivity.show(this);
            finish();
        }

    }

    /**
     * hasFavorite decides whether the button is shown at all; these defaults keep it hidden.
     */
    protected boolean hasFavorite() {
        return false;
    }

    /**
     * Together with the notification permission, this chooses the button's icon.
     */
    protected boolean isFavorite() {
        return false;
    }

    protected void addAsFavorite() {
        // do nothing.
    }

    protected void removeAsFavorite() {
        // do nothing.
    }

    /**
     * With the permission granted, a favourite is removed or a new one added. Without it, an
     * existing favourite is kept and the permission is requested instead, so tapping the off icon
     * of a favourite asks again rather than removing it. A new favourite is added first and the
     * permission requested afterwards.
     */
    protected void toggleCurrentAsFavorite() {
        boolean hasPushEnabled = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            hasPushEnabled = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
        } else {
            hasPushEnabled = true;
        }
        if (this.isFavorite()) {
            if (hasPushEnabled) {
                removeAsFavorite();
            } else {
                askNotificationPermission();
            }
        } else {
            addAsFavorite();
            if (!hasPushEnabled) {
                askNotificationPermission();
            }
        }
    }

    /**
     * Registered when the field is created, because registerForActivityResult must be called
     * before the activity is started.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // In both branches the button is redrawn to show the outcome.
                if (isGranted) {
                    updateFavoriteButton();
                } else {
                    // without the permission, clear the notification subscriptions
                    Preferences.setNotificationCids(StandardActivity.this, null);
                    Preferences.setNotificationTids(StandardActivity.this, null);
                    updateFavoriteButton();
                }
            });

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, meaning the user declined earlier, the app's
                // notification settings are opened instead of the system dialog.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    openNotificationSettings();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * The on icon is shown only when the item is a favourite and notifications are allowed;
     * otherwise the off icon is shown, so a favourite without the permission looks unfollowed.
     * Without a favourite the button is hidden.
     */
    protected void updateFavoriteButton() {
        if (this.mFavoriteButton != null) {
            if (this.hasFavorite()) {
                this.mFavoriteButton.setVisibility(View.VISIBLE);
                boolean hasPushEnabled = false;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    hasPushEnabled = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    hasPushEnabled = true;
                }
                if (this.isFavorite() && hasPushEnabled) {
                    if (this.mDrawableFavoriteOn == null) {
                        this.mDrawableFavoriteOn =
                                AppCompatResources.getDrawable(this, R.drawable.ic_notification_on);
                    }
                    this.mFavoriteButton.setImageDrawable(this.mDrawableFavoriteOn);
                } else {
                    if (this.mDrawableFavoriteOff == null) {
                        this.mDrawableFavoriteOff =
                                AppCompatResources.getDrawable(this, R.drawable.ic_notification_off);
                    }
                    this.mFavoriteButton.setImageDrawable(this.mDrawableFavoriteOff);
                }
            } else {
                this.mFavoriteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The drawer's first header view, or null when there is no drawer.
     */
    protected View getNavigationBannerView() {
        final NavigationView navigationView = getNavigationView();
        if (navigationView != null) {
            return navigationView.getHeaderView(0);
        }
        return null;
    }

    /** The options menu's R.id.refresh item, if the screen has one. */
    protected MenuItem getRefreshItem() {
        return mOptionsMenu == null ? null : mOptionsMenu.findItem(R.id.refresh);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept before delegating so that the refresh item can be animated later.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setupBottomNavigationView() {
        super.setupBottomNavigationView();
        // Sets the badge as soon as the bar exists instead of waiting for the next live broadcast.
        updateLiveBadge(LiveDataManager.getInstance().getLiveResultData());
    }


    /**
     * Texts are filled in only when showing; a null empty view makes this a no-op.
     */
    public void setEmptyVisibility(boolean value) {
        if (mEmptyView != null) {
            if (value) {
                setupEmptyView(mEmptyView);
            }
            mEmptyView.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true for every item, including those it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Home is actually the back!
            super.onBackPressed();
        } else if (item.getItemId() == R.id.refresh) {
            // Refreshes with the spinning menu item and the default error display.
            onRefresh(true, showMessageWhenError);
        }

        return true;
    }

    public boolean isLoading() {
        return this.mLoading;
    }

    /**
     * Its View parameter lets it serve as an onClick handler; it behaves like the menu refresh.
     */
    public final void refresh(View view) {
        onRefresh(true, showMessageWhenError);
    }

    /**
     * Does nothing while isLoading is true. Otherwise it can start the menu animation, runs
     * doRefresh, and on completion stops the animation before passing the error, or null, to the
     * callback, which must not be null.
     */
    public void onRefresh(boolean showAnimation, Callback<Throwable> callback) {
        if (isLoading() == false) {
            RefreshAnimatedMenuItem refreshItem = null;
            if (showAnimation) {
                refreshItem = startRefreshAnimation();
            }

            RefreshAnimatedMenuItem finalRefreshItem = refreshItem;
            doRefresh((e) -> {
                stopRefreshAnimation(finalRefreshItem);

                callback.onCallback(e);
            });
        } else {
            LogUtils.LOGD(TAG, "already logging");
        }
    }


    /**
     * The default passes false to the application's live refresh; being public and not final, it
     * can be overridden to refresh other data.
     */
    public void doRefresh(Callback<Throwable> callback) {
        FootballApplication application = (FootballApplication) getApplication();
        application.refreshLive(false, callback);
    }


    /**
     * Accepts the null that startRefreshAnimation returns when there is no refresh item.
     */
    public void stopRefreshAnimation(RefreshAnimatedMenuItem refreshItem) {
        if (refreshItem != null) {
            refreshItem.stopAnimation();
        }
    }


    /**
     * Returns null when the options menu has no refresh item, so no animation runs.
     */
    public RefreshAnimatedMenuItem startRefreshAnimation() {
        RefreshAnimatedMenuItem refreshItem = null;
        MenuItem menuRefreshItem = getRefreshItem();
        if (menuRefreshItem != null) {
            refreshItem = new RefreshAnimatedMenuItem(menuRefreshItem);
            refreshItem.startAnimation();
        }
        return refreshItem;

    }


    /**
     * Replaces the refresh item's icon with an inflated view that spins without end; stopping lets
     * the current turn finish before the plain item comes back.
     */
    public class RefreshAnimatedMenuItem {
        MenuItem mRefreshItem;
        Animation mAnimation;

        private RefreshAnimatedMenuItem(MenuItem refreshItem) {
            this.mRefreshItem = refreshItem;
        }

        void startAnimation() {
            View view = getLayoutInflater().inflate(R.layout.refresh_item, null);
            ImageView iv = view.findViewById(R.id.icon);
            mAnimation = AnimationUtils.loadAnimation(StandardActivity.this, R.anim.rotate_refresh);
            // Repeats until stopAnimation sets the repeat count to 0.
            mAnimation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(mAnimation);
            mRefreshItem.setActionView(view);
        }

        /**
         * Cancels any animation on the action view's icon and removes the action view so the
         * normal icon returns.
         */
        void cancel() {
            View view = mRefreshItem.getActionView();
            if (view != null) {
                ImageView iv = view.findViewById(R.id.icon);
                Animation animation = iv.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            }
            mRefreshItem.setActionView(null);
            mAnimation = null;
        }

        /**
         * Setting the repeat count to 0 ends the rotation after the current turn, and the listener
         * then calls cancel. If no animation was started, cancel runs at once.
         */
        void stopAnimation() {
            if (mAnimation != null) {
                mAnimation.setRepeatCount(0);
                Animation.AnimationListener l = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        RefreshAnimatedMenuItem.this.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                mAnimation.setAnimationListener(l);
            } else {
                cancel();
            }
        }
    }


    /**
     * Final refresh path without the menu animation; it reports the refreshing state as off before
     * the standard error handling.
     */
    @Override
    protected final void requestDataRefresh() {
        onRefresh(false, (e) -> {
            onRefreshingStateChanged(false);
            showMessageWhenError.onCallback(e);
        });
    }

    /**
     * Uses the default Loader, which shows and hides progress.
     */
    public void startLoading(boolean delayed) {
        startLoading(delayed, new Loader());
    }

    /**
     * Cancels any pending start and replaces the loader. A delayed start waits 300 ms, so a
     * stopLoading within that time removes the post and start never runs; an immediate start runs
     * on the calling thread.
     */
    public void startLoading(boolean delayed, Loader loader) {
        mLoaderHandler.removeCallbacks(mLoaderRunner);
        mLoader = loader;

        if (delayed) {
            mLoaderHandler.postDelayed(mLoaderRunner, 300);
        } else {
            mLoaderRunner.run();
        }
    }

    /**
     * Cancels a pending delayed start, clears the loading flag, and stops and drops the current
     * loader; with no loader, only the flag and the pending post are affected.
     */
    public void stopLoading(boolean immediate) {
        mLoaderHandler.removeCallbacks(mLoaderRunner);
        mLoading = false;
        if (mLoader != null) {
            mLoader.stop(immediate);
            mLoader = null;
        }
    }

    /**
     * Subclasses override these to change what starting and stopping mean; the defaults call
     * showProgress and hideProgress with the immediate flag.
     */
    public class Loader {
        protected void start() {
            showProgress();
        }

        protected void stop(boolean immediate) {
            hideProgress(immediate);
        }
    }

    /**
     * The default reports completion at once with null; subclasses that serve fragment pages
     * override it.
     */
    void fetchForIndex(Fragment fragment, int index, FetchCallBack fetchCallBack) {
        // do nothing.
        fetchCallBack.onCallback(null);
    }

    <T> T getDataForIndex(Fragment fragment, int index, Object... args) {
        // The default has no data for any page.
        return null;
    }

    /**
     * The default hash is the index itself, so pages differ only by position.
     */
    int getHashForIndex(int index) {
        return index;
    }

    /**
     * Parcelable page state that holds only an index and forwards hash, fetch and data requests to
     * the fragment's hosting StandardActivity. When the fragment is null, hosted elsewhere, or its
     * activity is not active, it returns -1, calls back with null at once, or returns null.
     */
    public static class ActivityState<T> implements FragmentState<T> {
        int index;

        public ActivityState(int index) {
            this.index = index;
        }

        private ActivityState(Parcel in) {
            // Reads the single int that writeToParcel writes, so the two must stay in step.
            this.index = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.index);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds states from parcels through the private constructor.
         */
        public static final Parcelable.Creator<ActivityState> CREATOR = new Parcelable.Creator<ActivityState>() {
            public ActivityState createFromParcel(Parcel in) {
                return new ActivityState(in);
            }

            public ActivityState[] newArray(int size) {
                return new ActivityState[size];
            }
        };

        /**
         * Equality uses only index and the exact class; the type parameter plays no part, so
         * states of different T with the same index are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ActivityState<?> that = (ActivityState<?>) o;
            return index == that.index;
        }

        @Override
        public int hashCode() {
            return Objects.hash(index);
        }

        @Override
        public int hashForState(Fragment fragment) {
            if (fragment != null) {
                FragmentActivity fragmentActivity = fragment.getActivity();
                if (fragmentActivity instanceof StandardActivity) {
                    StandardActivity standardActivity = (StandardActivity) fragmentActivity;
                    if (standardActivity.isActive()) {
                        return standardActivity.getHashForIndex(this.index);
                    }
                }
            }
            return -1;
        }

        @Override
        public void fetch(Fragment fragment, FetchCallBack fetchCallBack) {
            if (fragment != null) {
                FragmentActivity fragmentActivity = fragment.getActivity();
                if (fragmentActivity instanceof StandardActivity) {
                    StandardActivity standardActivity = (StandardActivity) fragmentActivity;
                    if (standardActivity.isActive()) {
                        standardActivity.fetchForIndex(fragment, this.index, fetchCallBack);
                        return;
                    }
                }
            }
            fetchCallBack.onCallback(null);
        }

        @Override
        public T getData(Fragment fragment, Object... args) {
            if (fragment != null) {
                FragmentActivity fragmentActivity = fragment.getActivity();
                if (fragmentActivity instanceof StandardActivity) {
                    StandardActivity standardActivity = (StandardActivity) fragmentActivity;
                    if (standardActivity.isActive()) {
                        return standardActivity.getDataForIndex(fragment, this.index, args);
                    }
                }
            }
            return null;
        }

        @Override
        public int pageIndex() {
            return this.index;
        }

    }
    public void showInfoDialog()  {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.info_form);
        try {
            TextView timezone = dialog.findViewById(R.id.timezone);
            TextView version = dialog.findViewById(R.id.version);
            TextView info01 = dialog.findViewById(R.id.info_01);
            Resources resources = this.getResources();
            info01.setText(resources.getString(R.string.info_general));

            timezone.setText(Calendar.getInstance().getTimeZone().getID());
            version.setText(String.format("v.%s",this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName));

            TextView info03 = dialog.findViewById(R.id.info_03);
            info03.setText(String.format(resources.getString(R.string.info_copyright), Calendar.getInstance().get(Calendar.YEAR)));

            ImageButton imageButton =dialog.findViewById(R.id.mail_image_button);
            imageButton.setOnClickListener(v -> {
                String contact = CommonDataManager.getInstance().supportMail();
                if (contact != null) {
                    mailContact(contact);
                }
            });

        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
        dialog.show();
    }

    /**
     * Opens an email composer addressed to contact with subject Contact and a body listing the app
     * version, package, platform, device name and OS release. Any failure, such as having no mail
     * app, is logged and shown in a short toast.
     */
    public void mailContact(String contact) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");

            String info = "";
            info += "\n\n";
            info += "version:\t\t\t\t" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "\n";
            info += "identifier:\t\t\t" + getApplicationContext().getPackageName() + "\n";
            info += "model:\t\t\t\t\t" + "Android" + "\n";
            info += "type:\t\t\t\t\t\t\t" + getDeviceName()+ "\n";
            info += "os version:\t\t" + Build.VERSION.RELEASE+ "\n\n\n";
            info += "\n";
            info += "Sent from my Android phone";

            intent.putExtra(Intent.EXTRA_TEXT, info);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            Toast.makeText(this,"Cannot send mail!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. Manufacturer abc
     * with model abc 5 gives Abc 5, and model z9 gives Abc z9. Only the first letter is
     * capitalised, and the prefix check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Does nothing when the layout has no header image.
     */
    public void setImageViewVisibility(int visibility) {
        if (this.mImageView != null) {
            this.mImageView.setVisibility(visibility);
        }
    }
}
