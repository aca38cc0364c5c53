/*
 * Shows a match commentary web page in a WebView, with both team icons and a score header above
 * it. The language and the match data travel under the keys "lang" and "matchinfo", written by
 * newIntent and onSaveInstanceState and read back by readBundle. onCreate configures the WebView,
 * onPostCreate builds the page address from the match id and loads it, and updateData refreshes
 * the score header from the content provider. While the activity is resumed, a local broadcast
 * triggers updateData, and refreshes ask the page's own refresh() script to reload its content.
 */
package nl.renmelix.wk2014_base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.adapters.MatchItemDataProvider;
import nl.renmelix.contentproviders.MatchContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class CommentaryActivity extends StandardActivity {

    /**
     * A single provider is shared by every instance of this activity.
     */
    private static final MatchContentProvider contentProvider = new MatchContentProvider();

    private static final String TAG = LogUtils.makeLogTag(CommentaryActivity.class);

    private WebView myWebView;

    private ImageView mIcon1;
    private ImageView mIcon2;

    private TextView mStand1;
    private TextView mStand2;
    private TextView mStandDelimiter;

    private TextView mWs;

    private MatchItemDataProvider matchItemDataProvider;
    private String lang;

    private MenuItem refreshItem;

    /**
     * The extra keys here must match the ones readBundle reads.
     */
    public static Intent newIntent(final Context context, final String lang, final MatchItemDataProvider matchItemDataProvider) {
        final Intent intent = new Intent(context, CommentaryActivity.class);
        intent.putExtra("lang", lang);
        intent.putExtra("matchinfo", matchItemDataProvider);
        return intent;
    }

    public static void show(final Context context, final String lang, final MatchItemDataProvider matchItemDataProvider) {
        context.startActivity(newIntent(context, lang, matchItemDataProvider));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("lang", this.lang);
        outState.putParcelable("matchinfo", this.matchItemDataProvider);
    }

    @Override
    protected void readBundle(Bundle inState) {
        // Reads the same keys that newIntent and onSaveInstanceState write.
        lang = inState.getString("lang");
        matchItemDataProvider = inState.getParcelable("matchinfo");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myWebView = findViewById(R.id.webview);
        mIcon1 = findViewById(R.id.icon1);
        mIcon2 = findViewById(R.id.icon2);
        mStand1 = findViewById(R.id.stand1);
        mStand2 = findViewById(R.id.stand2);
        mStandDelimiter = findViewById(R.id.standDelimiter);
        mWs = findViewById(R.id.wsLabel);
        myWebView.setBackgroundColor(getColor(R.color.colorBackground));
        WebSettings settings = myWebView.getSettings();
        // JavaScript and DOM storage are enabled because the page is driven by script: both
        // doRefresh and updateData call its refresh() function.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Runs the page's refresh() script without waiting for a result, then continues with the base
     * refresh, which receives the callback.
     */
    public void doRefresh(Callback<Throwable> callback) {
        myWebView.evaluateJavascript("refresh();", null);

        super.doRefresh(callback);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        boolean shouldBlurIcons = CommonDataManager.getInstance().shouldBlurIcons();

        String version = Preferences.getAppVersion(this);
        String bundle = getApplicationContext().getPackageName();
        String url = CommonDataManager.getInstance().commUrl();
        // Masks out the night bits of uiMode, so the page is told dark=1 only when night mode is
        // on, and dark=0 otherwise.
        final boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        String mid = matchItemDataProvider == null ? null : matchItemDataProvider.matchId;

        // Without a match id, no page is loaded and no progress indicator is shown.
        if (mid != null) {
            showProgress();

            // For example, lang "nl", match id "42" and night mode produce the commUrl followed by
            // "?lang=nl&mid=42&os=Android&version=...&bundle=...&dark=1".
            url = String.format("%s?lang=%s&mid=%s&os=Android&version=%s&bundle=%s&dark=%s"
                , url
                , this.lang
                , mid
                , version
                , bundle
                , isNight ? 1 : 0
            );

            // The progress indicator is hidden once the page's first content becomes visible, not
            // when it finishes loading.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    hideProgress(false);
                }
            });

            myWebView.loadUrl(url);
        }

        // Both icons get the blur setting taken from CommonDataManager.
        ImageLoaderUtils.displayTeamIcon(matchItemDataProvider.t1_logo, mIcon1, shouldBlurIcons);
        ImageLoaderUtils.displayTeamIcon(matchItemDataProvider.t2_logo, mIcon2, shouldBlurIcons);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_commentary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        // Stored so getRefreshItem can return it. It stays null until the menu has been created.
        refreshItem = menu.findItem(R.id.refresh);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // Home goes back and refresh starts onRefresh. Every item is reported as handled by
        // returning true.
        if (itemId == android.R.id.home) {
            super.onBackPressed();
        } else if (itemId == R.id.refresh) {
            onRefresh(true, showMessageWhenError);
        }

        return true;
    }

    /**
     * The provider is updated first, and its fields are read only afterwards. When animate is
     * true, the web page is also told to refresh.
     */
    private void updateData(boolean animate) {
        contentProvider.updateLiveMatch(matchItemDataProvider);

        if (matchItemDataProvider.live) {
            mStand1.setTextAppearance(R.style.TextAppearance_Football_MatchLiveScoreLabel);
            mStand2.setTextAppearance(R.style.TextAppearance_Football_MatchLiveScoreLabel);
            mStandDelimiter.setTextAppearance(R.style.TextAppearance_Football_MatchLiveScoreLabel);
        } else {
            mStand1.setTextAppearance(R.style.TextAppearance_Football_MatchScoreLabel);
            mStand2.setTextAppearance(R.style.TextAppearance_Football_MatchScoreLabel);
            mStandDelimiter.setTextAppearance(R.style.TextAppearance_Football_MatchScoreLabel);
        }

        // The minute info replaces the ws text only when the match is live and that info is not
        // empty. Otherwise ws is shown, and the label is hidden when ws is empty.
        if (matchItemDataProvider.live && !StringUtils.isEmpty(matchItemDataProvider.minuteInfo)) {
            mWs.setText(matchItemDataProvider.minuteInfo);
            mWs.setTextAppearance(R.style.TextAppearance_Football_Caption_Secondary);
            mWs.setVisibility(View.VISIBLE);
        } else {
            mWs.setText(matchItemDataProvider.ws);
            mWs.setTextAppearance(R.style.TextAppearance_Football_Caption);
            mWs.setVisibility(StringUtils.isEmpty(matchItemDataProvider.ws) ? View.GONE : View.VISIBLE);
        }

        String localStand1 = matchItemDataProvider.normalizedScore1();
        String localStand2 = matchItemDataProvider.normalizedScore2();

        mStand1.setText(localStand1);
        mStand2.setText(localStand2);

        // With no score on either side, both sides show a dash. The delimiter is made invisible
        // rather than gone, so it keeps its space in the layout.
        if (StringUtils.isEmpty(localStand1) && StringUtils.isEmpty(localStand2)) {
            mStandDelimiter.setVisibility(View.INVISIBLE);

            mStand1.setText(getString(R.string.streepje));
            mStand2.setText(getString(R.string.streepje));
        } else {
            mStandDelimiter.setVisibility(View.VISIBLE);
        }

        if (animate) {
            myWebView.evaluateJavascript("refresh();", null);
        }
        // Force dark is switched on only in night mode and is never switched off here.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                WebSettingsCompat.setForceDark(myWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }
    }

    /**
     * The fromBackground extra defaults to false and is passed as animate, so only broadcasts
     * marked as coming from the background reload the web page.
     */
    private final BroadcastReceiver onRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean fromBackground = intent.getBooleanExtra("fromBackground", false);
            updateData(fromBackground);
        }
    };

    public void onResume() {
        super.onResume();

        // The header is refreshed without reloading the page before the receiver is registered.
        // onPause unregisters it, so no updates arrive while the activity is paused.
        updateData(false);

        LocalBroadcastManager.getInstance(FootballApplication.getContext()).registerReceiver(onRefreshReceiver, new IntentFilter(FootballApplication.ON_UPDATE_LIVE_MATCHES));
    }

    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(FootballApplication.getContext()).unregisterReceiver(onRefreshReceiver);
    }

    public boolean canSwipeRefreshChildScrollUp() {
        // Reports a scroll only beyond 10 pixels: a scrollY of 5 returns false, while 11 returns
        // true.
        return myWebView.getScrollY() > 10;
    }

    protected MenuItem getRefreshItem() {
        return refreshItem;
    }

}
