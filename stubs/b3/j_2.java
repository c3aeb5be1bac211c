package b3;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback, which is not served here: a() clicked,
 * b() dismissed, c() failed to show, e() shown.
 */
public abstract class j_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
