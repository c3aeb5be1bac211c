package b3;

/** Stand-in for Google Mobile Ads' LoadAdError, which is not served here. */
public class k_2 extends a_2 {
    public k_2(String message) {
        super(message);
    }
}
