/*
 * Shows the provider's favs rows as a list of verses, formatted by verseRow.
 */
package holy.bible.offline.activities;

import android.os.Bundle;

import holy.bible.offline.BaseActivity;

/**
 * Lists the verses whose bis flag is set.
 */
public class FavoritesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRows(queryRows("favs", null, null, this::verseRow));
    }
}
