package b3;

/** Stand-in for Google Mobile Ads' AdError, which is not served here. */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
