package m3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here. A load succeeds at once
 * unless a test set failLoads; showing logs the ad and reports it shown, then dismissed.
 */
public class a_2 {
    /** How many of the next loads fail; only tests set it. */
    public static int failLoads;

    private b3.j_2 callback;

    public static void a(Context context, String adUnitId, b3.e_2 request, b_2 loadCallback) {
        if (failLoads > 0) {
            failLoads--;
            loadCallback.a(new b3.k_2("No fill for " + adUnitId));
        } else {
            loadCallback.b(new a_2());
        }
    }

    public void b(b3.j_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        Log.i("AdMob", "Interstitial shown over " + activity.getLocalClassName());
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
