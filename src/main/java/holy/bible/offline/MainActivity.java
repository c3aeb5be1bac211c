/*
 * Browses books, chapters and verses in a single activity. Each level rebuilds the screen's
 * ListView through showRows. The level field records which list is shown and bookId records which
 * book, so that back can rebuild the level above.
 */
package holy.bible.offline;

import android.os.Bundle;

import holy.bible.offline.dcbqenlarge.TextCipher;

import java.util.ArrayList;

/**
 * Lists the books; a tap lists that book's chapters, a tap on a chapter its verses. Back goes up
 * one level.
 */
public class MainActivity extends BaseActivity {
    /**
     * Book of the chapter list, kept for the verse query and for going back from verses.
     */
    private int bookId;
    /**
     * 0 for books, 1 for chapters, 2 for verses.
     */
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBooks();
    }

    private void showBooks() {
        level = 0;
        // The ids are filled in the same order as the names, so a tapped position indexes both
        // lists.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = queryRows("books", null, null, cursor -> {
            // Column 0 holds the book id and column 1 the encoded name.
            ids.add(cursor.getInt(0));
            return TextCipher.INSTANCE.decrypt(cursor.getString(1), AppState.textKey);
        });

        showRows(names).setOnItemClickListener((parent, view, position, id) -> showChapters(ids.get(position)));
    }

    private void showChapters(int book) {
        level = 1;
        bookId = book;
        ArrayList<Integer> chapters = new ArrayList<>();
        // The book id travels as the sortOrder argument, for example "43"; John has two chapters
        // in the sample data, so this gives two rows.
        ArrayList<String> rows = queryRows("chaps", null, String.valueOf(book), cursor -> {
            // Column 1 holds the chapter number, kept by position for the tap handler.
            chapters.add(cursor.getInt(1));
            return String.valueOf(cursor.getInt(1));
        });

        showRows(rows).setOnItemClickListener((parent, view, position, id) -> showVerses(chapters.get(position)));
    }

    private void showVerses(int chapter) {
        level = 2;
        // The provider's vers rows come decoded.
        showRows(queryRows("vers", String.valueOf(chapter), String.valueOf(bookId),
                cursor -> cursor.getInt(1) + " " + cursor.getString(4)));
    }

    @Override
    public void onBackPressed() {
        // At level 0 the default back behaviour closes the activity.
        if (level == 2) {
            showChapters(bookId);
        } else if (level == 1) {
            showBooks();
        } else {
            super.onBackPressed();
        }
    }
}
