/*
 * Covers the notification toolbar: ToolbarService's foreground notification and its six buttons,
 * and NotificationIntentService turning each button's action into a started activity. It also
 * covers the daily verse stored by TextCipher and the verse, favourites and notes screens.
 * handle() sends one action to a created service and returns the next activity the app started, or
 * null. The serviceActive, serviceSticky and remote flags sit in the same preference store that
 * the tests write.
 */
package holy.bible.offline.dcbqenlarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.FrameLayout;

import app.bible.store.BibleDatabase;

import holy.bible.offline.AppTestCase;
import holy.bible.offline.MainActivity;
import holy.bible.offline.R;
import holy.bible.offline.activities.FavoritesActivity;
import holy.bible.offline.activities.LaunchActivity;
import holy.bible.offline.activities.NotesActivity;
import holy.bible.offline.activities.VerseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ToolbarTest extends AppTestCase {
    private Intent handle(String action) {
        // Calls onHandleIntent directly on the test thread instead of through the IntentService's
        // worker, so its work is finished when the call returns.
        Robolectric.buildIntentService(NotificationIntentService.class).create().get().onHandleIntent(new Intent(action));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serviceShowsSixButtonsThatSendTheirActions() {
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class).create();
        // create() alone must call startForeground; the notification's contentView is the toolbar
        // layout as RemoteViews.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        SharedPreferences prefs = TextCipher.INSTANCE.getPrefs(app);
        assertTrue(prefs.getBoolean("serviceActive", false));

        FrameLayout parent = new FrameLayout(app);
        // Inflating the RemoteViews into a real parent gives clickable Buttons; a click fires the
        // button's PendingIntent, which Robolectric records as a started service.
        parent.addView(notification.contentView.apply(app, parent));
        Map<Integer, String> buttons = Map.of(R.id.cforwaQgbjy, "Bible", R.id.mperditiLame, "Favorites",
                R.id.fuproaAtbn, "Notes", R.id.mevilMcigt, "Daily", R.id.omatritBaptism, "Random", R.id.mlovedanSyqf, "Settings");
        // Map.of has no fixed order, which is harmless because each click's service is read off
        // the queue before the next click.
        for (Map.Entry<Integer, String> button : buttons.entrySet()) {
            Button view = parent.findViewById(button.getKey());
            assertEquals(button.getValue(), view.getText().toString());
            view.performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(NotificationIntentService.class.getName(), sent.getComponent().getClassName());
            assertEquals(button.getValue(), sent.getAction());
        }

        prefs.edit().putBoolean("serviceSticky", true).commit();
        // onTaskRemoved must clear serviceActive, and serviceSticky too, even though serviceSticky
        // was just set.
        controller.get().onTaskRemoved(null);
        assertFalse(prefs.getBoolean("serviceActive", true));
        assertFalse(prefs.getBoolean("serviceSticky", true));
        // serviceActive is set again so that destroy() is shown to clear it on its own.
        prefs.edit().putBoolean("serviceActive", true).commit();
        controller.destroy();
        assertFalse(prefs.getBoolean("serviceActive", true));
    }

    @Test
    public void actionsOpenTheirScreens() {
        Map<String, Class<?>> screens = Map.of("Bible", MainActivity.class, "Favorites", FavoritesActivity.class,
                "Notes", NotesActivity.class, "Random", VerseActivity.class, "Settings", SettingsActivity.class);
        // Each handle() call takes its own started activity off the queue, so the map's order
        // doesn't matter.
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            assertEquals(screen.getValue().getName(), handle(screen.getKey()).getComponent().getClassName());
        }
        // An action with no screen starts nothing.
        assertNull(handle("Unknown"));

        // With remote set, the service routes through LaunchActivity with the action in the Action
        // extra, the form the launcher test in StartAndReadTest opens.
        TextCipher.INSTANCE.getPrefs(app).edit().putBoolean("remote", true).commit();
        Intent launch = handle("Notes");
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Notes", launch.getStringExtra("Action"));
    }

    @Test
    public void dailyVerseIsPickedOnceADayAndOpened() {
        prepareDatabase();
        // The list is positional: 1 is the verse text, 3 the book name, 4 the verse number, 5 the
        // chapter number and 6 the day as yyyy-MM-dd.
        ArrayList<String> data = TextCipher.INSTANCE.getDailyVerseData(app);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), data.get(6));
        // A second call on the same day returns equal data, so the pick is kept and not drawn
        // again.
        assertEquals(data, TextCipher.INSTANCE.getDailyVerseData(app));

        Intent daily = handle("Daily");
        assertEquals(VerseActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals(data.get(1), daily.getStringExtra("v_text"));
        assertEquals(data.get(3), daily.getStringExtra("b_name"));
        assertEquals(Integer.parseInt(data.get(5)), daily.getIntExtra("c_number", 0));

        Activity verse = Robolectric.buildActivity(VerseActivity.class, daily).setup().get();
        // The title is "book chapter:verse", built from entries 3, 5 and 4, followed by the verse
        // text.
        assertEquals(List.of(data.get(3) + " " + data.get(5) + ":" + data.get(4), data.get(1)),
                texts(verse.findViewById(R.id.verse_root)));
    }

    @Test
    public void verseScreenShowsARandomBlessingWithoutExtras() {
        prepareDatabase().releaseDatabase();

        Activity verse = Robolectric.buildActivity(VerseActivity.class).setup().get();

        List<String> texts = texts(verse.findViewById(R.id.verse_root));
        // Without extras the title still has the form of, for example, "Psalms 23:1"; \w+ matches
        // only one-word book names.
        assertTrue(texts.get(0).matches("\\w+ \\d+:\\d+"));
        assertFalse(texts.get(1).isEmpty());
    }

    @Test
    public void favouritesAndNotesScreensListTheirVerses() {
        BibleDatabase database = prepareDatabase();
        database.toggleVerseBis("1");
        database.saveNote(190, 23, 1, "Amen");

        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(List.of("Genesis 1:1\nIn the beginning God created the heaven and the earth."),
                texts(favorites.findViewById(android.R.id.content)));

        Activity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        String row = texts(notes.findViewById(android.R.id.content)).get(0);
        // The note row is the reference, then the verse, then the note, then an opening
        // parenthesis whose contents are not checked; row is passed as the failure message.
        assertTrue(row, row.startsWith("Psalms 23:1\nThe LORD is my shepherd; I shall not want.\nAmen ("));
    }
}
