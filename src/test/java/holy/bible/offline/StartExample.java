/*
 * Starts the launcher as a device would, without the synchronous AsyncTask override that
 * StartAndReadTest uses. It therefore polls until a started activity appears, then builds that
 * activity and prints the texts under its decor view.
 */
package holy.bible.offline;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import holy.bible.offline.activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app as Android does: the launcher activity prepares the database on its background
 * task, then opens its next screen. Prints that screen and the texts it shows. Not part of the test
 * run: mvn -q test -Dtest=StartExample
 */
public class StartExample extends AppTestCase {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent next = null;

        // Up to 200 rounds: each sleeps 50 ms of real time so the background task can finish, then
        // idles 100 ms of looper time, so the wait is at most about 10 s of real time. If nothing
        // starts, next stays null and getComponent below throws NullPointerException.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launch).getNextStartedActivity();
        }

        // Turns the started intent's class name into an Activity class so Robolectric can build
        // it; asSubclass throws ClassCastException for any other class.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Opened screen: " + screen.getSimpleName());
        for (String text : texts(opened.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
