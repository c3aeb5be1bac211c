/*
 * Robolectric tests of BibleDatabase against the bundled sample database. The data has 7 books,
 * the verses the tests check, and 5 blessings. Each test prepares the database through
 * AppTestCase.prepareDatabase; AppTestCase then clears the singleton and the shared state
 * afterwards, so every test starts from an uncopied file. openFile reaches the SQLite file
 * directly to inspect or alter tables behind BibleDatabase's back.
 */
package app.bible.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import holy.bible.offline.AppState;
import holy.bible.offline.AppTestCase;
import holy.bible.offline.dcbqenlarge.TextCipher;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BibleDatabaseTest extends AppTestCase {
    /**
     * Opens the copied file read-write without going through BibleDatabase.
     */
    private SQLiteDatabase openFile() {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static int count(Cursor cursor) {
        // Try-with-resources on an existing variable closes the cursor once it has been counted.
        try (cursor) {
            return cursor.getCount();
        }
    }

    @Test
    public void firstStartCopiesTheBundledDatabase() {
        // A fresh sandbox has no database file, so prepare has to copy it.
        assertFalse(app.getDatabasePath("bible.db").exists());

        BibleDatabase database = prepareDatabase();

        assertTrue(app.getDatabasePath("bible.db").exists());
        assertTrue(AppState.databaseReady);
        // The stored bookTotal and the live count agree on the 7 sample books.
        assertEquals(7, TextCipher.INSTANCE.getPrefs(app).getInt("bookTotal", 0));
        assertEquals(7, database.countBooks());
    }

    @Test
    public void chaptersAndVersesReadDecoded() {
        BibleDatabase database = prepareDatabase();

        // Book id 19, chapter 23 has 3 verses, and column 4 already holds decoded text.
        Cursor verses = database.getChapterVerses(19, 23);
        assertEquals(3, verses.getCount());
        verses.moveToFirst();
        assertEquals("The LORD is my shepherd; I shall not want.", verses.getString(4));

        verses.close();
        // The chapter list and the chapter count agree on John's 2 chapters.
        assertEquals(2, count(database.getChapterList(43)));
        assertEquals(2, database.getChapterCount(43));
    }

    @Test
    public void bookLookupsAreCached() {
        BibleDatabase database = prepareDatabase();
        SharedPreferences prefs = TextCipher.INSTANCE.getPrefs(app);

        // Id 19 and number 190 name the same book: getBookName takes the number and
        // getBookNameById takes the id. The results are cached in the preferences under
        // osaythCapht_<number> and pquestiUnright_<id>.
        assertEquals(19, database.getBookId(190));
        assertEquals(190, database.getBookNumber(19));
        assertEquals("Psalms", database.getBookName(190));
        assertEquals("John", database.getBookNameById(43));
        assertEquals(19, prefs.getInt("osaythCapht_190", 0));
        assertEquals("John", prefs.getString("pquestiUnright_43", null));

        // A cached value is answered without the database.
        prefs.edit().putString("hnourishTendeth_190", "Cached").commit();
        // The value seeded under hnourishTendeth_190 is returned, which shows the cache is read
        // before the database.
        assertEquals("Cached", database.getBookName(190));

        // The two ranges together cover all 7 sample books, 4 and 3.
        assertEquals(4, count(database.getBookRange(0, 39)));
        assertEquals(3, count(database.getBookRange(40, 100)));
    }

    @Test
    public void chapterSearchHighlightsMatches() {
        BibleDatabase database = prepareDatabase();

        // The lowercase "word" matches "Word"; the match comes back in the text column wrapped in
        // span and font tags with these colours.
        Cursor found = database.searchChapterVerses(43, 1, "word");
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertTrue(found.getString(4).startsWith("In the beginning was the <span style='background-color: #ffeb3b'>"
                + "<font color='#3e2723'>Word</font></span>"));

        Cursor none = database.searchChapterVerses(43, 1, "zebra");
        // With no match the method returns a cursor that is already closed, rather than null.
        assertTrue(none.isClosed());
        found.close();
    }

    @Test
    public void marksAndFavouritesToggle() {
        BibleDatabase database = prepareDatabase();

        // toggleMark returns the new state, so a second toggle clears the mark; the later toggle
        // pair on "3" also leaves no marked verse.
        assertTrue(database.toggleMark("1", 1));
        assertTrue(database.isVerseMarked("1"));
        assertEquals(1, count(database.getMarkedVerses()));
        assertFalse(database.toggleMark("1", 1));
        assertEquals(0, count(database.getMarkedVerses()));
        assertTrue(database.toggleMark("3", 2));
        assertFalse(database.toggleMark("3", 2));
        assertEquals(0, count(database.getMarkedVerses()));

        // The bis flag is separate from marks and is listed by getHighlightedVerses.
        assertTrue(database.toggleVerseBis("2"));
        assertTrue(database.isVerseBis("2"));
        assertEquals(1, count(database.getHighlightedVerses()));
        assertFalse(database.toggleVerseBis("2"));
        assertEquals(0, count(database.getHighlightedVerses()));
    }

    @Test
    public void notesAreSavedOverwrittenListedAndDeleted() {
        BibleDatabase database = prepareDatabase();

        // Saving a note for a verse that already has one overwrites it and keeps its id.
        database.saveNote(190, 23, 1, "Amen");
        int id = database.getNoteId(190, 23, 1);
        assertTrue(id > 0);
        database.saveNote(190, 23, 1, "Selah");
        assertEquals(id, database.getNoteId(190, 23, 1));
        // getNoteText returns text, save time and id joined by '|', such as "Selah|<yyyy-MM-dd
        // HH:mm:ss>|<id>".
        assertTrue(database.getNoteText(190, 23, 1).matches("Selah\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|" + id));

        Cursor notes = database.getNotesCursor();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        // Column 4 of the notes cursor is still encoded, column 7 holds the note, and column 8
        // holds a value in parentheses.
        assertEquals("The LORD is my shepherd; I shall not want.",
                TextCipher.INSTANCE.decrypt(notes.getString(4), AppState.textKey));
        assertEquals("Selah", notes.getString(7));
        assertTrue(notes.getString(8).startsWith("(") && notes.getString(8).endsWith(")"));
        notes.close();

        // After deletion the id reads as 0 and the text as null.
        database.deleteNote(id);
        assertEquals(0, database.getNoteId(190, 23, 1));
        assertNull(database.getNoteText(190, 23, 1));
    }

    @Test
    public void subheadingsAndComments() {
        BibleDatabase database = prepareDatabase();

        // Lookups take book number, chapter and verse; a verse without a subheading or comment
        // gives null.
        assertEquals("The creation", database.getSubheading(10, 1, 1));
        assertNull(database.getSubheading(10, 1, 2));
        assertEquals("The love of God shown in the gift of his Son.", database.getComment(430, 3, 16));
        assertNull(database.getComment(430, 3, 17));
    }

    @Test
    public void randomBlessingPicksTheLeastSentAndCountsIt() {
        BibleDatabase database = prepareDatabase();
        Set<String> picked = new HashSet<>();

        // Five picks return five distinct verses, John 3:16 among them.
        for (int i = 0; i < 5; i++) {
            ArrayList<String> blessing = database.getRandomBlessing();
            assertEquals(5, blessing.size());
            picked.add(blessing.get(1) + ":" + blessing.get(2) + ":" + blessing.get(0));
        }
        assertEquals(5, picked.size());
        assertTrue(picked.contains("43:3:16"));

        // Afterwards every bless row has sent = 1, so each pick took one of the least-sent rows
        // and counted it.
        try (Cursor sent = openFile().rawQuery("SELECT min(sent), max(sent) FROM bless", null)) {
            sent.moveToFirst();
            assertEquals(1, sent.getInt(0));
            assertEquals(1, sent.getInt(1));
        }
    }

    @Test
    public void olderInstallImportsTheBlessings() {
        // The database is released first so the file can be changed. Dropping bless and clearing
        // isUpgraded makes it look like an older install.
        prepareDatabase().releaseDatabase();
        openFile().execSQL("DROP TABLE bless");
        TextCipher.INSTANCE.getPrefs(app).edit().putBoolean("isUpgraded", false).commit();

        // A new BibleDatabase rather than the existing singleton runs prepare against the altered
        // file.
        BibleDatabase database = new BibleDatabase(app);
        database.prepare();
        // Runs the main-looper work that prepare posted.
        shadowOf(getMainLooper()).idle();

        // The upgrade sets isUpgraded again and refills bless with the 5 sample blessings.
        assertTrue(TextCipher.INSTANCE.getPrefs(app).getBoolean("isUpgraded", false));
        database.openDatabase();
        assertEquals(5, database.getRandomBlessing().size());
        try (Cursor count = openFile().rawQuery("SELECT count(*) FROM bless", null)) {
            count.moveToFirst();
            assertEquals(5, count.getInt(0));
        }
    }
}
