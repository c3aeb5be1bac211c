/*
 * Drives the app through Robolectric from the launcher to reading verses. launch() starts
 * LaunchActivity with AsyncTask work made synchronous, lets the main looper run for a second and
 * returns the activity LaunchActivity started. The launch tests check that this is MainActivity
 * together with the toolbar service, or the screen named by an Action extra. The reading tests tap
 * through the book, chapter and verse lists. A last test writes through BibleDatabase and then
 * counts rows at each content URI the app's provider answers.
 */
package holy.bible.offline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import app.bible.store.BibleDatabase;

import holy.bible.offline.activities.FavoritesActivity;
import holy.bible.offline.activities.LaunchActivity;
import holy.bible.offline.dcbqenlarge.ToolbarService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

public class StartAndReadTest extends AppTestCase {
    private Intent launch(Intent intent) {
        // Runs AsyncTask work on the calling thread, so the launcher's background step finishes
        // inside setup() instead of on an executor that the test never drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // Runs main-looper tasks due within the next second, such as delayed posts, before asking
        // for the started activity; getNextStartedActivity gives null if none was started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensTheBooks() {
        Intent next = launch(new Intent(Intent.ACTION_MAIN));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is also expected to start the toolbar service; getNextStartedService takes
        // the oldest started service off the shadow's queue.
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(List.of("Genesis", "Exodus", "Psalms", "Malachi", "Matthew", "John", "Revelation"),
                texts(Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(android.R.id.content)));
    }

    @Test
    public void launcherOpensTheScreenOfItsAction() {
        // The intent has no action, only an Action extra; "Favorites" must send the launcher to
        // that screen instead of MainActivity.
        Intent next = launch(new Intent().putExtra("Action", "Favorites"));

        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tapsBrowseBookChapterAndVerses() {
        prepareDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        ((ListView) content.getChildAt(0)).performItemClick(null, 2, 0);
        // The list was tapped at position 2, which is Psalms in the seven books listed by the
        // first test, so the view now lists Psalms' chapters 23 and 121. The ListView is fetched
        // again below, because the view shown can change after each tap.
        assertEquals(List.of("23", "121"), texts(content));
        ((ListView) content.getChildAt(0)).performItemClick(null, 0, 0);
        // Tapping position 0 opens chapter 23, whose verses show their numbers in front of the
        // text.
        assertEquals(List.of("1 The LORD is my shepherd; I shall not want.",
                "2 He maketh me to lie down in green pastures: he leadeth me beside the still waters.",
                "3 He restoreth my soul: he leadeth me in the paths of righteousness for his name's sake."), texts(content));

        // Back steps from the verses to the chapter list rather than leaving the activity.
        activity.onBackPressed();
        assertEquals(List.of("23", "121"), texts(content));
    }

    private int count(String path, String selection, String sortOrder) {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://holy.bible.offline/" + path), null,
                selection, null, sortOrder)) {
            return cursor.getCount();
        }
    }

    @Test
    public void everyProviderUriAnswers() {
        BibleDatabase database = prepareDatabase();
        database.toggleVerseBis("1");
        database.toggleMark("2", 1);
        database.saveNote(430, 3, 16, "Amen");

        assertEquals(7, count("books", null, null));
        // The seven books split as four old, Genesis to Malachi, plus three new, Matthew to
        // Revelation: 4 + 3 = 7.
        assertEquals(4, count("books_old", null, null));
        assertEquals(3, count("books_new", null, null));
        assertEquals(2, count("chaps", null, "43"));
        assertEquals(3, count("vers", "3", "43"));
        assertEquals(1, count("favs", null, null));
        assertEquals(1, count("high", null, null));
        assertEquals(1, count("nots", null, null));
        // A path the provider doesn't know gives a null cursor, not an exception.
        assertNull(app.getContentResolver().query(Uri.parse("content://holy.bible.offline/other"), null, null, null, null));
    }
}
