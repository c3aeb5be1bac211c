/*
 * Base activity for the app's screens, which loads the default preferences and logs a screen view
 * named after the runtime subclass. Its helpers form one path: queryRows reads a content URI of
 * the provider and maps each row to a string, verseRow is a mapper for verse rows, and showRows
 * puts the strings into a plain list that fills the screen. Subclasses must call super.onCreate
 * before using preferences.
 */
package holy.bible.offline;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.store.BibleDatabase;

import holy.bible.offline.dcbqenlarge.AnalyticsTracker;
import holy.bible.offline.dcbqenlarge.TextCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate has run.
     */
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = TextCipher.INSTANCE.getPrefs(this);
        // Uses the runtime class, so a MainActivity screen is logged as "MainActivity".
        AnalyticsTracker.INSTANCE.logScreen(this, getClass().getSimpleName());
    }

    /**
     * Queries a path of BibleContentProvider and turns each row into a line.
     */
    protected ArrayList<String> queryRows(String path, String selection, String sortOrder, Function<Cursor, String> row) {
        ArrayList<String> rows = new ArrayList<>();

        try (Cursor cursor = getContentResolver().query(Uri.parse("content://holy.bible.offline/" + path), null,
                selection, null, sortOrder)) {
            // Puts the cursor before its first row so the loop starts at row 0 whatever position
            // the cursor came back at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                rows.add(row.apply(cursor));
            }
        }

        return rows;
    }

    /**
     * "Book chapter:verse" and the decoded text of a versiculos row.
     */
    protected String verseRow(Cursor cursor) {
        // Needs the libro, capitulo, numero and texto columns. For libro 43, capitulo 3, numero 16
        // this gives "John 3:16" followed by a newline and the text decoded with AppState.textKey,
        // which must already be loaded.
        return BibleDatabase.getInstance(this).getBookNameById(cursor.getInt(cursor.getColumnIndexOrThrow("libro")))
                + " " + cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"))
                + ":" + cursor.getInt(cursor.getColumnIndexOrThrow("numero")) + "\n"
                + TextCipher.INSTANCE.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("texto")), AppState.textKey);
    }

    /**
     * Shows the rows as the screen's list.
     */
    protected ListView showRows(List<String> rows) {
        ListView list = new ListView(this);
        // The adapter uses the given list as is, and simple_list_item_1 shows each string in one
        // TextView.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Replaces the whole content view; the returned list lets callers attach a click listener.
        setContentView(list);
        return list;
    }
}
