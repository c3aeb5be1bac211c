/*
 * Turns a press on a toolbar-notification button into opening an app screen. The action string
 * from the incoming intent is logged and stored under ExtraData in the app preferences. When
 * compat mode is off and remote is enabled, LaunchActivity opens with the action as an extra;
 * otherwise getScreenIntent builds the target screen intent directly.
 */
package holy.bible.offline.dcbqenlarge;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import holy.bible.offline.MainActivity;
import holy.bible.offline.activities.NotesActivity;
import holy.bible.offline.activities.FavoritesActivity;
import holy.bible.offline.activities.LaunchActivity;
import holy.bible.offline.activities.VerseActivity;

import java.util.ArrayList;

public class NotificationIntentService extends IntentService {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final TextCipher prefs = TextCipher.INSTANCE;

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent extraIntent) {
        Context context = getApplicationContext();

        // Skipped from Android 12 on, where this broadcast is restricted for apps; on earlier
        // versions a failure is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        String actionName = null;

        if (extraIntent != null) {
            actionName = extraIntent.getAction();

            analytics.logEvent(context, "Toolbar", "Action", actionName);
        }

        // Written even when no action arrived, in which case the stored value is cleared.
        prefs.getPrefs(context).edit().putString("ExtraData", actionName).apply();

        if (actionName != null) {
            Intent sourceIntent = null;

            if (!prefs.isCompatMode(context) && prefs.isRemoteEnabled(context)) {
                sourceIntent = new Intent(context, LaunchActivity.class);
                sourceIntent.putExtra("Action", actionName);
            } else {
                sourceIntent = getScreenIntent(context, actionName);
            }

            if (sourceIntent != null) {
                // NEW_TASK is required to start an activity from a service; CLEAR_TOP closes
                // activities above an existing instance of the target.
                sourceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(sourceIntent);
            }
        }
    }

    /**
     * The screen that an action opens in direct mode, or null for an unknown action. LaunchActivity
     * opens its Action extra through it too.
     */
    public static Intent getScreenIntent(Context context, String actionName) {
        TextCipher prefs = TextCipher.INSTANCE;
        Intent sourceIntent = null;

        // actionName must not be null, since switching on a null string throws
        // NullPointerException. The cases match the actions set on the buttons in ToolbarService;
        // any other string gives null.
        switch (actionName) {
            case "Bible":
                sourceIntent = new Intent(context, MainActivity.class);
                break;
            case "Favorites":
                sourceIntent = new Intent(context, FavoritesActivity.class);
                break;
            case "Notes":
                sourceIntent = new Intent(context, NotesActivity.class);
                break;
            case "Daily":
                sourceIntent = new Intent(context, VerseActivity.class);
                ArrayList<String> data = prefs.getDailyVerseData(context);

                // An empty list leaves a plain VerseActivity intent with no verse extras.
                // Otherwise the list needs at least eight entries, with integers at indexes 0, 2,
                // 4, 5 and 7, or this throws.
                if (data.size() > 0) {
                    int chapQuant = Integer.parseInt(data.get(0));
                    String vtxt = data.get(1);
                    int bid = Integer.parseInt(data.get(2));
                    String bname = data.get(3);
                    int vnum = Integer.parseInt(data.get(4));
                    int cid = Integer.parseInt(data.get(5));
                    int imgBg = Integer.parseInt(data.get(7));

                    sourceIntent.putExtra("ChapQuant", chapQuant);
                    sourceIntent.putExtra("v_text", vtxt);
                    sourceIntent.putExtra("b_name", bname);
                    sourceIntent.putExtra("v_number", vnum);
                    sourceIntent.putExtra("c_number", cid);
                    sourceIntent.putExtra("b_id", bid);
                    sourceIntent.putExtra("imgBg", imgBg);
                    // Only the Daily path sets from; Random opens VerseActivity with no extras.
                    sourceIntent.putExtra("from", "daily");
                }

                break;
            case "Random":
                sourceIntent = new Intent(context, VerseActivity.class);
                break;
            case "Settings":
                sourceIntent = new Intent(context, SettingsActivity.class);
                break;
        }

        return sourceIntent;
    }
}
