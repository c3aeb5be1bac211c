/*
 * Single-instance holder for the app's preference access and text helpers. Every read and write
 * goes through getPrefs, the default preferences that the settings screen also writes.
 * getDailyVerseData keeps the day's verse as a JSON array under dailyVerse and picks a new
 * blessing once the stored day differs from today. decrypt turns the database's encoded texts into
 * readable strings with AppState.textKey.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import app.bible.store.BibleDatabase;

import holy.bible.offline.activities.VerseActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The app's settings and its text helpers.
 */
public enum TextCipher {
    /**
     * A one-constant enum, so INSTANCE is the only instance.
     */
    INSTANCE;

    /**
     * Shared generator for the daily verse's background index.
     */
    private final Random random = new Random();

    /**
     * The default shared preferences, which the settings screen writes.
     */
    public SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Same store as getPrefs.
     */
    public SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    /**
     * This flag and the two below default to false when unset.
     */
    public boolean isAnalyticsAllowed(Context context) {
        return getPrefs(context).getBoolean("analytics", false);
    }

    public boolean isCompatMode(Context context) {
        return getPrefs(context).getBoolean("compatMode", false);
    }

    public boolean isRemoteEnabled(Context context) {
        return getPrefs(context).getBoolean("remote", false);
    }

    /**
     * The purchase flag; the app itself never sets it.
     */
    public boolean isPremium(Context context) {
        return getPrefs(context).getBoolean("premium", false);
    }

    public void saveValue(Context context, String value) {
        getPrefs(context).edit().putString("value", value).apply();
    }

    public void setServiceActive(Context context, boolean active) {
        getPrefs(context).edit().putBoolean("serviceActive", active).apply();
    }

    public void setServiceSticky(Context context, boolean sticky) {
        getPrefs(context).edit().putBoolean("serviceSticky", sticky).apply();
    }

    /**
     * The day's verse, picked once a day from the blessings: chapter count, text, book id, book
     * name, verse, chapter, the day it was picked and the background index. Empty while no
     * blessing can be read.
     */
    public ArrayList<String> getDailyVerseData(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Dates are compared at day granularity in the device's time zone; Locale.US keeps the
        // digits ASCII.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ArrayList<String> data = new ArrayList<>();

        try {
            // A missing value reads as "[]", and malformed JSON clears the list; either way the
            // size check below forces a new pick.
            JSONArray stored = new JSONArray(prefs.getString("dailyVerse", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                data.add(stored.getString(i));
            }
        } catch (JSONException e) {
            data.clear();
        }

        // Index 6 holds the day of the pick, so a stored verse from yesterday, or a list with
        // fewer than 8 items, leads to a new pick.
        if (data.size() < 8 || !today.equals(data.get(6))) {
            BibleDatabase database = BibleDatabase.getInstance(context);
            database.openDatabase();
            // numero, libro, capitulo, book name, text
            ArrayList<String> blessing = database.getRandomBlessing();
            // Cleared first, so if no blessing is read the method returns an empty list and stores
            // nothing, and the next call tries again.
            data.clear();

            if (blessing.size() == 5) {
                // blessing.get(1) is the book id; for 43 (John) the sample data gives 2 chapters.
                data.add(String.valueOf(database.getChapterCount(Integer.parseInt(blessing.get(1)))));
                data.add(blessing.get(4));
                data.add(blessing.get(1));
                data.add(blessing.get(3));
                data.add(blessing.get(0));
                data.add(blessing.get(2));
                data.add(today);
                // An index from 0 to BACKGROUNDS.length - 1, which VerseActivity reads as the
                // imgBg extra.
                data.add(String.valueOf(random.nextInt(VerseActivity.BACKGROUNDS.length)));
                // Saved only when all 8 values are present.
                prefs.edit().putString("dailyVerse", new JSONArray(data).toString()).apply();
            }

            database.releaseDatabase();
        }

        return data;
    }

    /**
     * Decodes a text of the bundled database: Base64 of its UTF-8 bytes, each XORed with the key's
     * bytes in turn.
     */
    public String decrypt(String text, String key) {
        // Byte i is XORed with key byte i mod key length; with a 3-byte key, bytes 0, 3 and 6 all
        // use key byte 0.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < data.length; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }

        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Shows a note's stored "yyyy-MM-dd HH:mm:ss" date in the user's format; an unreadable one is
     * shown as stored.
     */
    public String formatDate(String date) {
        try {
            // The stored text is read with the default locale, then shown with a medium date and a
            // short time in the default locale.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
