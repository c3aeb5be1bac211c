package app.bible.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import holy.bible.offline.AppState;
import holy.bible.offline.R;
import holy.bible.offline.dcbqenlarge.AnalyticsTracker;
import holy.bible.offline.dcbqenlarge.TextCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * BibleDatabase manages all interactions with the SQLite database for the Bible app.
 * It handles copying the bundled database, queries, and data manipulation operations.
 *
 * <p>Key features:</p>
 * <ul>
 *   <li>Text decryption</li>
 *   <li>Verse marking and highlighting</li>
 *   <li>Note taking functionality</li>
 *   <li>Search highlighting within a chapter</li>
 *   <li>Chapter navigation</li>
 *   <li>Blessing verses</li>
 *   <li>Caching of book lookups in shared preferences</li>
 * </ul>
 */
public class BibleDatabase extends SQLiteOpenHelper {
    /** Singleton instance */
    private static BibleDatabase instance;

    /** Text decryption utility */
    private final TextCipher cipher = TextCipher.INSTANCE;

    /** Analytics and error logging */
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /** Database version number */
    private static final int DATABASE_VERSION = 1;

    /** Shared preferences for persistent storage */
    private SharedPreferences prefs;

    /** Application context */
    private Context context;

    /** Database instance */
    private SQLiteDatabase db;

    /** Flag indicating if database has been upgraded */
    private boolean isUpgraded;

    /** The app's database file, as the context names it */
    private String dbFilePath;

    /** Thread-safe counter for open database instances */
    private AtomicInteger openCounter = new AtomicInteger();

    /**
     * Creates the helper and loads the stored settings.
     *
     * @param context Application context for database operations
     */
    public BibleDatabase(Context context) {
        super(context, "bible.db", null, DATABASE_VERSION);
        this.context = context;
        prefs = cipher.getPreferences(context);
        isUpgraded = prefs.getBoolean("isUpgraded", false);
        // Every decrypt call in this class uses this key, so it must be loaded before any text is
        // read.
        AppState.textKey = prefs.getString("uequitAppoi", "DEFAULT");
        
        File dbFile = context.getDatabasePath("bible.db");
        if (dbFile != null) {
            dbFilePath = dbFile.toString();
        }
    }

    /**
     * Gets or creates the singleton database instance.
     * Thread-safe implementation using synchronized method.
     *
     * @param context Application context
     * @return Database instance
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for the life of the singleton; contexts passed
            // later are ignored.
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Intentionally empty.
     *
     * @param database SQLite database
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * Intentionally empty.
     *
     * @param database SQLite database
     * @param i Old version
     * @param i1 New version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i1) {
    }

    /**
     * Copies database file from assets to internal storage.
     *
     * @throws Error if file copy fails
     */
    private void copyDatabaseFile() {
        // Both streams close when the copy ends or fails.
        try (InputStream in = context.getAssets().open("bible.db");
             // The path from the context, shared with databaseExists and openDatabase.
             // getDatabasePath has created the databases directory.
             OutputStream out = new FileOutputStream(dbFilePath)) {
            
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            
            out.flush();
        } catch (IOException e) {
            analytics.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            // An unchecked Error, so it escapes the background task instead of being caught by
            // callers.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Reads a UTF-8 stream fully into a string and closes the stream.
     *
     * @param in Input stream to read
     * @return String content of the stream
     * @throws IOException if reading fails
     */
    private static String readStream(InputStream in) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[2048];
        
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            // Closing the underlying stream in finally releases the asset even when decoding
            // fails.
            in.close();
        }
        
        return writer.toString();
    }

    /**
     * Imports the blessing script into the database if not done yet.
     */
    private void importBlessScript() {
        // Re-read because InitTask and getRandomBlessing can change the flag after construction.
        isUpgraded = prefs.getBoolean("isUpgraded", false);
        if(!isUpgraded) {
            try {
                String createTable = "CREATE TABLE IF NOT EXISTS bless (" +
                        "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        "book int(11) NOT NULL, " +
                        "chapter int(11) NOT NULL, " +
                        "verse TEXT NOT NULL, " +
                        "sent int(4) NOT NULL" +
                        ");";
                // Paired with releaseDatabase in the finally block, which keeps the open counter
                // balanced.
                openDatabase();
                // The table creation and every script line run in one transaction, so they commit
                // together. A non-exclusive transaction lets WAL readers continue while it runs.
                db.beginTransactionNonExclusive();
                db.execSQL(createTable);
                InputStream is = context.getResources().getAssets().open("bless.sql");
                String txt = readStream(is);
                // Each line of bless.sql is passed to execSQL on its own, so the script must hold
                // one complete statement per line.
                Scanner sc = new Scanner(txt);
                while (sc.hasNextLine()) {
                    String line = sc.nextLine();
                    db.execSQL(line);
                }
                sc.close();
                // Only a complete import commits the table and its rows and sets the flag, so a
                // failed one is rolled back and tried again on a later call.
                db.setTransactionSuccessful();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } catch (IOException e) {
                analytics.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                db.endTransaction();
                releaseDatabase();
            }
        }
    }


    /**
     * Checks if the database file exists and can be opened.
     *
     * @return true if database exists
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            File file = new File(dbFilePath);
            if(file.exists() && !file.isDirectory()) {
                // Opening read-write also checks that the file is a usable database. A
                // SQLiteException leaves checkDB null, so the method returns false.
                checkDB = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(DATABASE_VERSION);
            } else {
                return false;
            }

        } catch(SQLiteException e) {
            analytics.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if(checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Gets subheading for a verse.
     *
     * @param book Book number
     * @param chapter Chapter number
     * @param verse Verse number
     * @return Decrypted subheading or null if not found
     */
    public String getSubheading(int book, int chapter, int verse) {
        String createTable = "CREATE TABLE IF NOT EXISTS cabezales (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "book_number int(11) NOT NULL, " +
                "chapter int(11) NOT NULL, " +
                "verse int(11) NOT NULL, " +
                "subheading text NOT NULL" +
                ");";
        // Uses db directly, so openDatabase must have been called first. Creating the table when
        // it is absent lets the SELECT run on a database without it; the result is then null.
        db.execSQL(createTable);

        String query = "SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter
                + " AND verse = " + verse;
        String subheading = null;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            subheading = cipher.decrypt(cursor.getString(0), AppState.textKey);
        }

        if (cursor != null) {
            cursor.close();
        }

        return subheading;
    }

    /**
     * Gets commentary for a verse.
     *
     * @param book Book number
     * @param chapter Chapter number
     * @param verse Verse number
     * @return Decrypted commentary or null if not found
     */
    public String getComment(int book, int chapter, int verse) {
        // The table is optional. When it is absent, the result is null.
        boolean hasComments = tableExists(db, "comentarios");
        String comment = null;
        if (hasComments) {
            Cursor cursor = db.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book
                    + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);

            if (cursor != null && cursor.moveToFirst()) {
                comment = cipher.decrypt(cursor.getString(0), AppState.textKey);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return comment;
    }

    /**
     * Gets a single verse by book, chapter, and verse numbers.
     *
     * @param book Book number
     * @param chapter Chapter number
     * @param verse Verse number
     * @return Cursor containing verse data
     */
    public Cursor queryVerse(int book, int chapter, int verse) {
        // versiculos.libro stores libros._id, so the book number is mapped first. If the mapping
        // is not found, getBookId returns 0 and the query selects libro = 0.
        int bookId = getBookId(book);
        String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
        String selection = "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse;
        Cursor cursor = db.query("versiculos", columns, selection, null, null, null, null);
        if (cursor != null) {
            // The cursor is returned positioned on its first row, if it has one. The caller owns
            // it and must close it.
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Initializes database and copies if needed.
     * Triggers async initialization task if needed.
     */
    public void prepare() {
        // Initializes the database by copying the file if needed
        if (!databaseExists() || !isUpgraded) {

            // In this path AppState.databaseReady becomes true only in onPostExecute, after the
            // copy or import finishes.
            new InitTask(this).execute();
        } else {
            // The file exists and the import has already run, so the database is marked ready at
            // once.
            prefs.edit().putBoolean("wxmuefDoors", true).apply();
            AppState.databaseReady = true;
        }
    }

    /**
     * Checks if a verse is marked.
     *
     * @param id Verse ID
     * @return true if verse is marked
     */
    public boolean isVerseMarked(String id) {
        String[] columns = { "mark" };
        String selection = "_id = ?";
        String[] selectionArgs = { id };
        Cursor cursor = db.query("versiculos", columns, selection, selectionArgs, null, null, null);
        boolean result = false;

        if (cursor != null && cursor.moveToFirst()) {
            // Any mark other than 0 counts as marked.
            result = cursor.getInt(0) != 0;
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Gets all verses in a chapter with decrypted text.
     *
     * @param book Book number
     * @param chapter Chapter number
     * @return Cursor containing verse data
     */
    public Cursor getChapterVerses(int book, int chapter) {
        prefs = cipher.getPreferences(context); // Refresh prefs
        
        // Create a custom cursor that will decrypt the verse text
        MatrixCursor customCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        
        // Standard columns to select
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // libro is compared with book as given, so callers pass a libros._id here. queryVerse, by
        // contrast, takes a book number and maps it to _id itself.
        String selection = "libro = " + book + " AND " + "capitulo = " + chapter;
        
        Cursor originalCursor = db.query("versiculos", columns, selection, null, null, null, null);
        
        if (originalCursor != null) {
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run.
            originalCursor.moveToFirst();
            
            while (!originalCursor.isAfterLast()) {
                // Get the encrypted text and decrypt it
                String encryptedText = originalCursor.getString(originalCursor.getColumnIndexOrThrow("texto"));
                // Only texto is decrypted; the other columns are copied as stored.
                String decryptedText = cipher.decrypt(encryptedText, AppState.textKey);
                
                // Get other column values
                int id = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("_id"));
                int verse = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("numero"));
                int chapterNum = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("capitulo"));
                int bookNum = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("libro"));
                int bis = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("bis"));
                int mark = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("mark"));
                
                // Add decrypted record to custom cursor
                customCursor.addRow(new Object[]{id, verse, chapterNum, bookNum, decryptedText, bis, mark});
                
                originalCursor.moveToNext();
            }
            
            originalCursor.close();
        }
        
        return customCursor;
    }

    /**
     * Checks if database connection is open.
     *
     * @return true if database is open
     */
    public boolean isOpen() {
        if (db != null) {
            return db.isOpen();
        } else {
            return false;
        }
    }

    /**
     * Opens the database on the first of nested open calls.
     */
    public void openDatabase() {
        // Reference-counted: only the call that moves the count from 0 to 1 opens the file. If the
        // open fails, the count is still incremented and db is not replaced.
        if (openCounter.incrementAndGet() == 1) {
            // Opening new database
            try {
                db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
                
                // Enable write-ahead logging
                db.enableWriteAheadLogging();
            } catch (SQLiteException e) {
                analytics.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Closes database connection.
     * Decrements open counter.
     */
    public void releaseDatabase() {
        // Each call must match one openDatabase. The connection closes only when the count returns
        // to zero.
        if (openCounter.decrementAndGet() == 0) {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the directly opened connection whatever the counter is, then lets the helper
        // close its own.
        if (db != null) {
            db.close();
        }

        super.close();
    }

    /**
     * Checks if database table exists.
     *
     * @param database Database instance
     * @param tableName Name of table to check
     * @return true if table exists
     */
    public boolean tableExists(SQLiteDatabase database, String tableName) {
        int count;
        // Index and trigger rows in sqlite_master share their table's tbl_name, and DISTINCT folds
        // them into one row.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = database.rawQuery(query, new String[]{ tableName });

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();

            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String selection = "mark != 0";
        Cursor cursor = db.query("versiculos", columns, selection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public String getBookName(int book) {
        // Try to get from cache first
        String cachedName = prefs.getString("hnourishTendeth_" + book, null);
        // Book names are cached in prefs keyed by book number. A null means not cached.
        if (cachedName != null) {
            return cachedName;
        }
        
        // Open database if needed
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        // Returns null when the open failed.
        if (db == null || !db.isOpen()) {
            return null;
        }
        
        // Query database
        String query = "SELECT nombre FROM libros WHERE book_number = " + book;
        Cursor cursor = db.rawQuery(query, null);
        String bookName = null;
        if (cursor != null && cursor.moveToFirst()) {
            bookName = cipher.decrypt(cursor.getString(0), AppState.textKey);
            // Cache the result
            prefs.edit().putString("hnourishTendeth_" + book, bookName).apply();
        }
        if (cursor != null) cursor.close();
        return bookName;
    }

    /**
     * Check if a specific verse is bis
     * @param id Verse ID
     * @return true if the verse is bis, false otherwise
     */
    public boolean isVerseBis(String id) {
        String[] columns = { "bis" };
        String selection = "_id = ?";
        String[] selectionArgs = { id };
        Cursor cursor = db.query("versiculos", columns, selection, selectionArgs, null, null, null);
        boolean result = false;

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(0).equals("1");
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Toggle the bis flag of a verse
     * @param id Verse ID
     * @return true if the verse is now bis, false otherwise
     */
    public boolean toggleVerseBis(String id) {
        boolean isNowBis = false;
        ContentValues values = new ContentValues();
        
        // If this verse isn't bis, set the flag
        if (!isVerseBis(id)) {
            // The flag is stored as "1" or "0". getHighlightedVerses selects rows with bis = 1.
            values.put("bis", "1");
            isNowBis = true;
        } else {
            // Otherwise clear the flag
            values.put("bis", "0");
            isNowBis = false;
        }
        
        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", new String[] { id });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        return isNowBis;
    }

    public Cursor searchChapterVerses(int book, int chapter, String query) {
        // Get the highlight colors for search results - background and font color
        String fontColor = Integer.toHexString(
                ContextCompat.getColor(context, R.color.searchHighlightText) & 0xFFFFFF);

        // The mask drops the alpha byte so the value fits an HTML colour. For example, 0xFFFFEB3B
        // & 0xFFFFFF gives "ffeb3b".
        String bgColor = Integer.toHexString(
                ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0xFFFFFF);

        // Create a custom cursor with the same structure as other cursors
        MatrixCursor searchCursor = new MatrixCursor(
            new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        
        // Get all verses from the chapter
        Cursor chapterCursor = getChapterVerses(book, chapter);
        
            if (chapterCursor != null) {
                chapterCursor.moveToFirst();
            int matchCount = 0;
            
            while (!chapterCursor.isAfterLast()) {
                String originalText = chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("texto"));
                
                // Create highlighted version of the text
                String highlightedText = originalText.replaceAll("(?i)" + Pattern.quote(query),
                        "<span style='background-color: #" + bgColor + "'>" +
                        "<font color='#" + fontColor + "'>$0</font>" + "</span>");

                // Get all other column values for this verse row
                int id = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("_id"));
                int verseNum = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("numero"));
                int chapterNum = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("capitulo"));
                int bookNum = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("libro"));
                int bis = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("bis"));
                int mark = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("mark"));
                
                // Only matching verses are added
                if (!highlightedText.equals(originalText)) {
                    searchCursor.addRow(new Object[]{id, verseNum, chapterNum,
                        bookNum, highlightedText, bis, mark});
                    matchCount++;
                }
                
                chapterCursor.moveToNext();
            }
            
            // If no matches were found, close and return empty cursor
            if (matchCount == 0) {
                // With no matches, the cursor returned to the caller is empty and already closed.
                searchCursor.close();
            }
            }

        return searchCursor;
    }

    public String getNoteText(int book, int chapter, int verse) {
        String query = "SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter
                + " AND verse = " + verse;
        Cursor cursor = db.rawQuery(query, null);
        String result = null;

        if (cursor != null && cursor.moveToFirst()) {
            // Fields are joined as text|date|_id, for example "Amen|<date>|7". A note text that
            // contains '|' shifts the fields for a caller that splits on it.
            result = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public int getNoteId(int book, int chapter, int verse) {
        String query = "SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter
                + " AND verse = " + verse;
        Cursor cursor = db.rawQuery(query, null);

        // 0 means no note. saveNote relies on this, and SQLite assigns rowids starting at 1.
        int result = 0;

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public void saveNote(int book, int chapter, int verse, String note) {
        // Uses the same format that formatDate reads back in getNotesCursor.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        
        int noteId = getNoteId(book, chapter, verse);
        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", note);
        values.put("date", sdf.format(new Date()));
        
        // There is one note per verse: an existing note is overwritten, and its date is refreshed
        // on every save.
        if (noteId == 0) {
            // This is a new note
            try {
                db.beginTransaction();
                db.insert("notas", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            // This is an existing note, which needs to be updated
            try {
                db.beginTransaction();
                db.update("notas", values, "_id = " + noteId, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void deleteNote(int id) {
        try {
            db.beginTransaction();
            db.delete("notas", "_id = " + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getBookNumber(int book) {
        // Check cache first
        int cachedNumber = prefs.getInt("kthousRiches_" + book, 0);
        // 0 doubles as "not cached", so a real result of 0 is never cached and is queried every
        // time.
        if (cachedNumber != 0) {
            return cachedNumber;
        }
        
        // Open database if needed
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db == null || !db.isOpen()) {
            return 0;
        }
        
        // Query database
        String query = "SELECT book_number FROM libros WHERE _id = " + book;
        Cursor cursor = db.rawQuery(query, null);
        int bookNumber = 0;
        
        if (cursor != null && cursor.moveToFirst()) {
            bookNumber = cursor.getInt(0);
            // Cache the result
            prefs.edit().putInt("kthousRiches_" + book, bookNumber).apply();
        }
        if (cursor != null) cursor.close();
        return bookNumber;
    }

    public int getBookId(int book) {
        // Check cache first
        int cachedId = prefs.getInt("osaythCapht_" + book, 0);
        // 0 means not cached here and also "not found" in the return value.
        if (cachedId != 0) {
            return cachedId;
        }
        
        // Open database if needed
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db == null || !db.isOpen()) {
            return 0;
        }
        
        // Query database
        String query = "SELECT _id FROM libros WHERE book_number = " + book;
        Cursor cursor = db.rawQuery(query, null);
        int bookId = 0;
        
        if (cursor != null && cursor.moveToFirst()) {
            bookId = cursor.getInt(0);
            // Cache the result
            prefs.edit().putInt("osaythCapht_" + book, bookId).apply();
        }
        if (cursor != null) cursor.close();
        return bookId;
    }

    public String getBookNameById(int book) {
        // Check cache first
        String cachedName = prefs.getString("pquestiUnright_" + book, null);
        // Keyed by libros._id, separately from getBookName, which is keyed by book number.
        if (cachedName != null) {
            return cachedName;
        }
        
        // Open database if needed
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db == null || !db.isOpen()) {
            return null;
        }
        
        // Query database
        String query = "SELECT nombre FROM libros WHERE _id = " + book;
        Cursor cursor = db.rawQuery(query, null);
        String bookName = null;
        
        if (cursor != null && cursor.moveToFirst()) {
            bookName = cipher.decrypt(cursor.getString(0), AppState.textKey);
            // Cache the result
            prefs.edit().putString("pquestiUnright_" + book, bookName).apply();
        }
        if (cursor != null) cursor.close();
        return bookName;
    }

    public Cursor getBookRange(int init, int end) {
        String[] columns = { "_id", "nombre" };
        // Ensure database is open
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db == null || !db.isOpen()) {
            return null;
        }
        // BETWEEN includes both ends, so init 1 and end 39 covers 39 ids if they are contiguous.
        String selection = "_id BETWEEN " + init + " AND " + end;
        Cursor cursor = db.query("libros", columns, selection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getChapterList(int book) {
        // One row per chapter
        String[] columns = { "_id", "capitulo" };
        String selection = "libro = " + book;
        // GROUP BY capitulo gives one row per chapter. Its _id comes from one of that chapter's
        // rows, not a fixed one.
        Cursor cursor = db.query("versiculos", columns, selection, null, "capitulo", null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public int getChapterCount(int book) {
        // Check cache first
        int cachedCount = prefs.getInt("lcokdBitter_" + book, 0);
        // 0 means not cached, so a book with no verses is queried on every call.
        if (cachedCount != 0) {
            return cachedCount;
        }
        
        // Open database if needed
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db == null || !db.isOpen()) {
            return 0;
        }
        
        // Query database
        String query = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book;
        Cursor cursor = db.rawQuery(query, null);
        int chapterCount = 0;
        
        if (cursor != null && cursor.moveToFirst()) {
            chapterCount = cursor.getInt(0);
            // Cache the result
            prefs.edit().putInt("lcokdBitter_" + book, chapterCount).apply();
        }
        if (cursor != null) cursor.close();
        return chapterCount;
    }

    public Cursor getVerseById(int id) {
        // This query does not include the mark column.
        String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
        String selection = "_id = " + id;
        Cursor cursor = db.query("versiculos", columns, selection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Gets verses whose bis flag is set.
     */
    public Cursor getHighlightedVerses() {
        String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
        String selection = "bis = 1";
        Cursor cursor = db.query("versiculos", columns, selection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Gets all notes together with their verses as a cursor.
     */
    public Cursor getNotesCursor() {
        // Create a custom cursor for the result
        MatrixCursor resultCursor = new MatrixCursor(
            new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
        
        // Query notes table
        String[] notesColumns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor notesCursor = db.query("notas", notesColumns, null, null, null, null, "_id");
        
        Cursor versesCursor = null;
        
        if (notesCursor != null) {
            notesCursor.moveToFirst();
            while(!notesCursor.isAfterLast()) {
                // For each note, get the verse
                versesCursor = queryVerse(
                    notesCursor.getInt(notesCursor.getColumnIndexOrThrow("book_number")),
                    notesCursor.getInt(notesCursor.getColumnIndexOrThrow("chapter")),
                    notesCursor.getInt(notesCursor.getColumnIndexOrThrow("verse"))
                );
                
                // Add all verse data to result cursor including note and date
                int id = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("_id"));
                int numero = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("numero"));
                int capitulo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("capitulo"));
                int libro = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("libro"));
                // texto is taken as stored; this method does not decrypt it.
                String texto = versesCursor.getString(versesCursor.getColumnIndexOrThrow("texto"));
                int bis = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("bis"));
                int mark = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("mark"));
                
                // Get date
                String date = "(" + cipher.formatDate(notesCursor.getString(notesCursor.getColumnIndexOrThrow("date"))) + ")";
                
                // Get note text
                String notas = notesCursor.getString(notesCursor.getColumnIndexOrThrow("text"));
                
                // Add to result cursor
                resultCursor.addRow(new Object[]{id, numero, capitulo, libro, texto, bis, mark, notas, date});
                versesCursor.close();
                
                notesCursor.moveToNext();
            }
            notesCursor.close();
        }
        
        return resultCursor;
    }

    /**
     * Toggle the mark on a verse - sets the given mark if unmarked, otherwise clears it
     * @param id Verse ID
     * @param mark Mark value to apply
     * @return true if the verse is now marked, false if it's now unmarked
     */
    public boolean toggleMark(String id, int mark) {
        boolean isNowMarked = false;
        ContentValues values = new ContentValues();
        
        // If this verse isn't marked, apply the given mark
        if (!isVerseMarked(id)) {
            values.put("mark", mark);
            isNowMarked = true;
        } else {
            // If it's already marked, remove the mark
            values.put("mark", "0");
            isNowMarked = false;
        }
        
        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", new String[] { id });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        return isNowMarked;
    }

    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> result = new ArrayList<String>();

        isUpgraded = prefs.getBoolean("isUpgraded", false);

        if (db != null) {
            if (isUpgraded && tableExists(db, "bless")) {
                // Picks one of the least sent blessings at random and increments its sent counter
                try {
                    Cursor verseCursor = null;
                    // Only the rows with the lowest sent count compete, and RANDOM() breaks ties
                    // among them. With sent counts 0, 0 and 1, one of the two 0 rows is picked;
                    // once it is bumped to 1, the other 0 row is the only candidate next time.
                    Cursor cursor = db.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // SELECT * returns columns in the order of the CREATE TABLE in
                        // importBlessScript: 0 id, 1 book, 2 chapter, 3 verse, 4 sent. Reading by
                        // position depends on that order.
                        int book = cursor.getInt(1);
                        int chapter = cursor.getInt(2);
                        int v = cursor.getInt(3);

                        verseCursor = queryVerse(book, chapter, v);
                        if (verseCursor != null && verseCursor.moveToFirst()) {
                            result.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));
                            result.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                            result.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo")));
                            // The libro column holds a libros._id, because queryVerse maps the
                            // bless book number through getBookId. That is why the name is looked
                            // up with getBookNameById and not getBookName.
                            int bookId = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                            result.add(getBookNameById(bookId));
                            result.add(cipher.decrypt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto")), AppState.textKey));
                            ContentValues values = new ContentValues();
                            // The new count is the value read from this row plus one, so sent 3
                            // becomes 4.
                            values.put("sent", cursor.getInt(4) + 1);

                            String whereClause = "id=?";
                            String[] whereArgs = { String.valueOf(cursor.getInt(0)) };

                            try {
                                db.beginTransaction();
                                db.update("bless", values, whereClause, whereArgs);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }

                    if (verseCursor != null) {
                        verseCursor.close();
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (result.isEmpty()) {
                    // Each empty result bumps the shared AppState counter and recurses while the
                    // counter is below 10, which caps the recursion depth. This method never
                    // resets the counter.
                    AppState.blessingRetryCount++;
                    if (AppState.blessingRetryCount < 10) {
                        result = getRandomBlessing();
                    }
                }
            } else {
                // When the table is missing, this call only starts the import and returns an empty
                // list.
                if (!tableExists(db, "bless")) {
                    importBlessScript();
                }
            }
        }

        return result;
    }

    /**
     * Gets total number of books in database.
     *
     * @return Total number of books
     */
    public int countBooks() {
        Cursor c;
        int total = 0;

        if (db != null) {
            // Returns 0 when db is null or the query returns no row.
            c = db.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);

            if (c != null && c.moveToFirst()) {
                total = c.getInt(0);
            } else {
                total = 0;
            }

            if (c != null) {
                c.close();
            }
        }

        return total;
    }

    /**
     * Async task for database initialization.
     * Handles copying database file and running initial setup.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @SuppressWarnings("unused")
        InitTask(BibleDatabase db) {
            WeakReference<BibleDatabase> ref = new WeakReference<BibleDatabase>(db);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh copy sets the flag directly instead of running the bless import.
            if (!databaseExists()) {
                copyDatabaseFile();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                importBlessScript();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread.
            super.onPostExecute(result);

            prefs.edit().putBoolean("wxmuefDoors", true).apply();
            AppState.databaseReady = true;

            // The book total is computed once and kept in prefs. The open and release around
            // countBooks keep the counter balanced.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", countBooks()).apply();
                releaseDatabase();
            }
        }
    }
}
