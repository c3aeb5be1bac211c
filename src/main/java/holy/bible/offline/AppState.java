package holy.bible.offline;

/**
 * State shared across the app for its lifetime.
 */
public class AppState {
    /** Key for TextCipher.decrypt, loaded by BibleDatabase from the stored settings. */
    public static String textKey;

    /** Set once the bundled database is copied or upgraded and can be read. */
    public static volatile boolean databaseReady;

    /** Empty results BibleDatabase.getRandomBlessing has retried. */
    public static int blessingRetryCount;
}
