package b3;

/** Stand-in for Google Mobile Ads' AdRequest and its Builder, which are not served here. */
public class e_2 {
    public static class a_2 {
        public e_2 c() {
            return new e_2();
        }
    }
}
