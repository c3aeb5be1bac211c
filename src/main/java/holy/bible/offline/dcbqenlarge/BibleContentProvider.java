/*
 * Read-only content provider that maps query URIs under the holy.bible.offline authority to
 * cursors from BibleDatabase. Each query refreshes a boundary book id from a string resource,
 * which splits the book list into the books_old and books_new ranges. Some queries take numeric
 * ids through the sortOrder and selection strings instead of selection arguments. Insert, update
 * and delete change nothing and return null or 0, and getType returns null.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.store.BibleDatabase;

import holy.bible.offline.BibleApp;
import holy.bible.offline.R;

public class BibleContentProvider extends ContentProvider {
    /**
     * Set in onCreate; while it is null, query returns null.
     */
    BibleDatabase database;
    /**
     * These URIs match the paths registered in the constructor, so they can be passed to query.
     */
    public final Uri booksUri = Uri.parse("content://holy.bible.offline/books");
    public final Uri chapsUri = Uri.parse("content://holy.bible.offline/chaps");
    public final Uri versUri = Uri.parse("content://holy.bible.offline/vers");
    public final Uri favsUri = Uri.parse("content://holy.bible.offline/favs");
    public final Uri notsUri = Uri.parse("content://holy.bible.offline/nots");
    public final Uri highUri = Uri.parse("content://holy.bible.offline/high");
    public final Uri booksOldUri = Uri.parse("content://holy.bible.offline/books_old");
    public final Uri booksNewUri = Uri.parse("content://holy.bible.offline/books_new");
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Refreshed on every query; books_old ends at this id and books_new starts one after it.
     */
    public static int lastBookId;
    private static BibleContentProvider instance;

    /**
     * Codes are not in path order: books_old is 6, books_new is 7 and high is 8, and the switch in
     * query relies on these values.
     */
    public BibleContentProvider() {
        uriMatcher.addURI("holy.bible.offline", "books", 1);
        uriMatcher.addURI("holy.bible.offline", "chaps", 2);
        uriMatcher.addURI("holy.bible.offline", "vers", 3);
        uriMatcher.addURI("holy.bible.offline", "favs", 4);
        uriMatcher.addURI("holy.bible.offline", "nots", 5);
        uriMatcher.addURI("holy.bible.offline", "high", 8);
        uriMatcher.addURI("holy.bible.offline", "books_old", 6);
        uriMatcher.addURI("holy.bible.offline", "books_new", 7);
    }

    /**
     * An instance made here rather than by the system gets no database until onCreate runs on it,
     * so its queries return null.
     */
    public static synchronized BibleContentProvider getInstance() {
        if (instance == null)
            instance = new BibleContentProvider();

        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unregistered URI gives NO_MATCH, which hits no case and yields null.
        int uriType = uriMatcher.match(uri);

        // Parsed before any URI check, so a non-integer resource makes every query throw
        // NumberFormatException.
        lastBookId = Integer.parseInt(BibleApp.getAppContext().getString(R.string.jaraunahWinno));

        // A closed database is reopened so later queries keep working.
        if(database != null && !database.isOpen()) {
            database.openDatabase();
        }

        if (database != null) {
            switch (uriType) {
                case 1:
                    // books asks for the range 0 to 100.
                    return database.getBookRange(0, 100);
                case 2:
                    // The id for chaps arrives in sortOrder; a null or non-numeric value throws
                    // NumberFormatException.
                    return database.getChapterList(Integer.parseInt(sortOrder));
                case 3:
                    // The first argument comes from sortOrder and the second from selection, and
                    // both must parse as integers.
                    return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4:
                    // favs (code 4) reads highlighted verses, while high (code 8) reads marked
                    // verses.
                    return database.getHighlightedVerses();
                case 5:
                    return database.getNotesCursor();
                case 6:
                    // If the resource held 10, books_old would ask for 0 to 10 and books_new for
                    // 11 to 100.
                    return database.getBookRange(0, lastBookId);
                case 7:
                    return database.getBookRange(lastBookId + 1, 100);
                case 8:
                    return database.getMarkedVerses();

            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
