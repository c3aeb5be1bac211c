/*
 * Lists the provider's nots rows. Each row shows verseRow's reference and text, then the notas
 * column and the date column as stored.
 */
package holy.bible.offline.activities;

import android.os.Bundle;

import holy.bible.offline.BaseActivity;

/**
 * Lists each note under its verse, with its date.
 */
public class NotesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRows(queryRows("nots", null, null, cursor -> verseRow(cursor) + "\n"
                + cursor.getString(cursor.getColumnIndexOrThrow("notas")) + " "
                + cursor.getString(cursor.getColumnIndexOrThrow("date"))));
    }
}
