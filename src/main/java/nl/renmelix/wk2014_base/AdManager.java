/*
 * Decides whether banner and interstitial ads are enabled, gathers ad consent, starts the Mobile
 * Ads SDK once consent allows it, and then builds and loads adaptive banners and occasional
 * interstitials. Each ad kind needs a non-empty ad unit string resource and a matching ad type
 * from CommonDataManager. askForAdConsent has to run first, because canServeAds stays false until
 * SDK initialization completes, and showInterstitial does nothing until then. One shared instance,
 * reached through adInstance, holds the consent object, the two flags and the current
 * interstitial.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class AdManager {
    private static AdManager instance = null;

    /**
     * These ad type codes are compared case-insensitively with CommonDataManager's ad type, and
     * "bf" enables both the banner and the interstitial.
     */
    public static final String AD_TYPE_BANNER_AND_FULL = "bf";
    public static final String AD_TYPE_BANNER = "b";
    public static final String AD_TYPE_FULL = "f";

    private static final String TAG = LogUtils.makeLogTag(AdManager.class);

    private InterstitialAd interstitial;

    /**
     * Initialization can be reached from the consent form callback and also directly after the
     * consent request, so this flag keeps the SDK from being initialized twice.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Becomes true only in the SDK initialization completion callback and is read through
     * canServeAds.
     */
    private final AtomicBoolean canServeAds = new AtomicBoolean(false);

    private ConsentInformation consentInformation;

    /**
     * Creates the instance lazily on the first call and returns that same instance on every later
     * call.
     */
    public static AdManager adInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    public void askForAdConsent(Activity activity) {
        // When neither ad kind is enabled, the whole consent flow is skipped, so the SDK is never
        // initialized.
        if (!shouldShowAdBanner(activity) && !shouldShowInterstitial()) {
            return;
        }
        // The consent object is fetched on the first call and reused on later ones.
        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // On a successful update, the form is shown only if consent requires it. Once the form
        // closes or fails, ads start if requests are now allowed. An update failure is only
        // logged.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                loadAndShowError -> {
                    if (loadAndShowError != null) {
                        LogUtils.LOGW(TAG, String.format("%s: %s",
                            loadAndShowError.getErrorCode(),
                            loadAndShowError.getMessage()
                        ));
                    }
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk(activity);
                    }
                }
            ),
            requestConsentError -> LogUtils.LOGW(TAG, String.format("%s: %s",
                requestConsentError.getErrorCode(),
                requestConsentError.getMessage()
            ))
        );
        // Also checked right away, so consent stored from an earlier session starts the SDK
        // without waiting for the update callback. The flag in initializeMobileAdsSdk prevents a
        // second initialization.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk(activity);
        }

    }

    private void initializeMobileAdsSdk(Activity activity) {
        // getAndSet returns the previous value, so only the first caller gets past this check.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(activity, initializationStatus -> canServeAds.set(true));
    }

    private boolean shouldShowInterstitial() {
        boolean shouldShow = false;

        // An interstitial needs a non-empty full-screen unit id and an ad type of "f" or "bf" in
        // any letter case, so "BF" also matches.
        if (!StringUtils.isEmpty(FootballApplication.getContext().getString(R.string.admob_pub_id))) {
            String adType = CommonDataManager.getInstance().getAdType();

            shouldShow = adType.equalsIgnoreCase(AD_TYPE_FULL) || adType.equalsIgnoreCase(AD_TYPE_BANNER_AND_FULL);
        }

        return shouldShow;
    }

    public boolean shouldShowAdBanner(Context context) {
        boolean shouldShow = false;

        // Same rule as for interstitials, but it reads the banner unit id through the given
        // context and accepts "b" or "bf".
        if (!StringUtils.isEmpty(context.getString(R.string.admob_pub_id_banner))) {
            String adType = CommonDataManager.getInstance().getAdType();

            shouldShow = adType.equalsIgnoreCase(AD_TYPE_BANNER) || adType.equalsIgnoreCase(AD_TYPE_BANNER_AND_FULL);
        }

        return shouldShow;
    }

    public boolean canServeAds() {
        return canServeAds.get();
    }

    /**
     * The view is built on the application context and drawn in a software layer. Its unit id and
     * size are set later by loadAd.
     */
    public AdView createBannerAd(Context ctx, int pageIndex) {
        AdView bottomAdView = new AdView(ctx.getApplicationContext());
        bottomAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return bottomAdView;
    }

    private AdSize getAdSize(Activity activity, View container) {
        // Get the ad size with screen width.
        float adWidthPixels;
        // From API level R the current window bounds give the width, and older versions read the
        // default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            adWidthPixels = windowMetrics.getBounds().width();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Once the container is laid out, its width takes precedence. Before layout it reports
        // zero, and the window width is used instead.
        if (container.getWidth() != 0) {
            adWidthPixels = container.getWidth();
        }
        // Pixels are converted to dp as the adaptive size call expects. For example, 1080 px at
        // density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (adWidthPixels / activity.getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void loadAd(Activity activity, View container, AdView adView) {
        // The unit id and the size are both set before loadAd, because an AdView needs them before
        // it can load.
        adView.setAdUnitId(activity.getString(R.string.admob_pub_id_banner));
        adView.setAdSize(getAdSize(activity, container));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Each call that passes both checks advances the stored counter. A fresh interstitial is
     * loaded only when the counter's remainder matches, and it is shown on the given activity as
     * soon as it loads.
     */
    public void showInterstitial(final Activity activity) {
        FootballApplication footballApplication = (FootballApplication) activity.getApplicationContext();
        if (shouldShowInterstitial() && AdManager.adInstance().canServeAds()) {
            int adCounter = Preferences.updateAdCounter(footballApplication);
            int adFrequency = CommonDataManager.getInstance().getAdFrequency();
            // Picks which remainder triggers an ad. For example, frequency 1 gives remainder 0, so
            // ads show at every counter; frequency 2 gives remainder 1, so ads show at counters
            // 1, 3, 5; frequency 5 gives remainder 2, so ads show at counters 2, 7, 12.
            int mod = adFrequency <= 2 ? 1 % adFrequency : 2;

            // For example, frequency 3 gives mod 2, so counters 2, 5 and 8 trigger a load.
            if ((adCounter % adFrequency) == mod) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The load uses the application context and the full-screen unit id. The
                // interstitial reference is cleared when the ad is dismissed, fails to show or
                // fails to load.
                InterstitialAd.load(footballApplication, footballApplication.getString(R.string.admob_pub_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitial = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitial = null;
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                        interstitial.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
            }
        }
    }
}
