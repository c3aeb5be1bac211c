/*
 * Shows one verse over a background image. A daily verse notification supplies book name, chapter,
 * verse, text and background through extras. Without v_text, the screen opens the database for one
 * getRandomBlessing call and picks a random background.
 */
package holy.bible.offline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.bible.store.BibleDatabase;

import holy.bible.offline.BaseActivity;
import holy.bible.offline.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows one verse over a background: the one in its extras (the daily verse), or with none a
 * random blessing.
 */
public class VerseActivity extends BaseActivity {
    /** The backgrounds that the imgBg extra picks from. */
    public static final int[] BACKGROUNDS = {R.drawable.verse_bg_0, R.drawable.verse_bg_1, R.drawable.verse_bg_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verse_screen);

        Intent intent = getIntent();
        String reference = "";
        String text = "";

        // Only v_text decides the path; missing chapter or verse numbers show as 0.
        if (intent.hasExtra("v_text")) {
            reference = intent.getStringExtra("b_name") + " " + intent.getIntExtra("c_number", 0) + ":"
                    + intent.getIntExtra("v_number", 0);
            text = intent.getStringExtra("v_text");
        } else {
            BibleDatabase database = BibleDatabase.getInstance(this);
            // Opened and released around the single call.
            database.openDatabase();
            // numero, libro, capitulo, book name, text
            ArrayList<String> blessing = database.getRandomBlessing();
            database.releaseDatabase();

            // A blessing of any other size, as when none can be read, leaves the reference and
            // text empty.
            if (blessing.size() == 5) {
                // For [16, 43, 3, John, text] this gives "John 3:16".
                reference = blessing.get(3) + " " + blessing.get(2) + ":" + blessing.get(0);
                text = blessing.get(4);
            }
        }

        // The daily verse stores an index below BACKGROUNDS.length for imgBg; without the extra,
        // one of 0 to 2 is drawn at random.
        int background = intent.getIntExtra("imgBg", new Random().nextInt(BACKGROUNDS.length));
        findViewById(R.id.verse_root).setBackgroundResource(BACKGROUNDS[background]);
        ((TextView) findViewById(R.id.verse_reference)).setText(reference);
        ((TextView) findViewById(R.id.verse_text)).setText(text);
    }
}
