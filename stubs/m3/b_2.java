package m3;

/** Stand-in for Google Mobile Ads' InterstitialAdLoadCallback, which is not served here. */
public abstract class b_2 {
    public void a(b3.k_2 adError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
