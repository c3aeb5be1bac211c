/*
 * Application class that starts at process start, records itself as a static context, starts the
 * analytics SDKs, and begins loading an AdMob and a Facebook interstitial so that LaunchActivity
 * may find one ready. The public static flags and counters hold ad load state; the tests reset the
 * attempt counters.
 */
package holy.bible.offline;

import android.app.Application;
import android.content.Context;

import holy.bible.offline.dcbqenlarge.AnalyticsTracker;
import holy.bible.offline.dcbqenlarge.FacebookInterstitialManager;
import holy.bible.offline.dcbqenlarge.InterstitialAdManager;

public class BibleApp extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    public static boolean admobInterstitialLoaded;
    public static int admobLoadAttempts;
    public static boolean facebookInterstitialLoaded;
    public static int facebookLoadAttempts;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getAppContext already works during the SDK and ad calls below.
        appContext = this;

        AnalyticsTracker.INSTANCE.initFirebase(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);

        InterstitialAdManager.INSTANCE.loadInterstitial(this, getString(R.string.admob_interstitial));
        FacebookInterstitialManager.INSTANCE.loadAd(this);
    }
}
