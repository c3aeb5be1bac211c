/*
 * Foreground service that keeps a persistent notification with six buttons: Bible, Favorites,
 * Notes, Daily, Random and Settings. Each button sends NotificationIntentService an intent whose
 * action is the button's name, and tapping the notification body opens MainActivity. Both onCreate
 * and each start command try to build the notification, but the serviceStarted flag lets it be
 * built only once per instance. Active state is saved through TextCipher: true once building is
 * attempted, false on destroy and on task removal.
 */
package holy.bible.offline.dcbqenlarge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import holy.bible.offline.MainActivity;
import holy.bible.offline.R;

public class ToolbarService extends Service {
    private final TextCipher prefs = TextCipher.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set only after startForeground succeeds, so a failed start is tried again on the next start
     * command.
     */
    private boolean serviceStarted = false;
    /**
     * The package name plus .toolbarService; it must be set before createNotificationChannel reads
     * it.
     */
    public String channelId;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startToolbarNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbarNotification(this);

        // A null intent means the system recreated the service after killing it; returning
        // NOT_STICKY then stops further automatic restarts.
        return intent == null ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.setServiceActive(getApplicationContext(), false);
    }

    private void startToolbarNotification(Context context) {
        if (!serviceStarted) {
            channelId = getPackageName() + ".toolbarService";

            // On API 26 and later, the channel must exist before the notification is posted.
            createNotificationChannel();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            int currentApiVersion = Build.VERSION.SDK_INT;

            int toolbarLayout;

            // Android 12 and later, Lollipop through 11, and older releases each get their own
            // layout.
            if (currentApiVersion >= Build.VERSION_CODES.S) {
                toolbarLayout = R.layout.congre_frien;
            } else if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarLayout = R.layout.furna_fathers;
            } else {
                toolbarLayout = R.layout.greatl_resti;
            }

            RemoteViews contentView = new RemoteViews(context.getPackageName(), toolbarLayout);

            Intent bibleActivity = new Intent(this, NotificationIntentService.class);
            Intent favsActivity = new Intent(this, NotificationIntentService.class);
            Intent notesActivity = new Intent(this, NotificationIntentService.class);
            Intent dailyVerseActivity = new Intent(this, NotificationIntentService.class);
            Intent randomActivity = new Intent(this, NotificationIntentService.class);
            Intent settingsActivity = new Intent(this, NotificationIntentService.class);

            bibleActivity.setAction("Bible");
            favsActivity.setAction("Favorites");
            notesActivity.setAction("Notes");
            dailyVerseActivity.setAction("Daily");
            randomActivity.setAction("Random");
            settingsActivity.setAction("Settings");

            // UPDATE_CURRENT refreshes an existing matching PendingIntent. Android 12 requires an
            // explicit mutability flag, so MUTABLE is added there.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (currentApiVersion >= Build.VERSION_CODES.S) {
                pendingFlags |= PendingIntent.FLAG_MUTABLE;
            }

            // Request codes 0 to 5 keep the six PendingIntents distinct.
            PendingIntent p0 = PendingIntent.getService(this, 0, bibleActivity, pendingFlags);
            PendingIntent p1 = PendingIntent.getService(this, 1, favsActivity, pendingFlags);
            PendingIntent p2 = PendingIntent.getService(this, 2, notesActivity, pendingFlags);
            PendingIntent p3 = PendingIntent.getService(this, 3, dailyVerseActivity, pendingFlags);
            PendingIntent p4 = PendingIntent.getService(this, 4, randomActivity, pendingFlags);
            PendingIntent p5 = PendingIntent.getService(this, 5, settingsActivity, pendingFlags);

            contentView.setOnClickPendingIntent(R.id.cforwaQgbjy, p0);
            contentView.setOnClickPendingIntent(R.id.mperditiLame, p1);
            contentView.setOnClickPendingIntent(R.id.fuproaAtbn, p2);
            contentView.setOnClickPendingIntent(R.id.mevilMcigt, p3);
            contentView.setOnClickPendingIntent(R.id.omatritBaptism, p4);
            contentView.setOnClickPendingIntent(R.id.mlovedanSyqf, p5);

            PendingIntent pendingIntent;
            // The same Android 12 mutability rule applies to the body tap; older versions pass no
            // flags.
            if (currentApiVersion >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.ewarniLoftin))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(contentView)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getResources().getString(R.string.ewarniLoftin)))
                    .setContentIntent(pendingIntent)
                    .build();
            // The same RemoteViews also serves as the expanded view, so the buttons stay visible
            // when the notification is expanded.
            notification.bigContentView = contentView;

            try {
                // Notification id 1; if this throws, the error is logged and serviceStarted stays
                // false.
                startForeground(1, notification);

                serviceStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            prefs.setServiceActive(getApplicationContext(), true);
            // BackgroundService is stopped once this service has set up its notification.
            stopService(new Intent(this, BackgroundService.class));
        }
    }

    public void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts the notification without sound.
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app from recents clears both the active and sticky flags; the service is
        // not stopped here.
        prefs.setServiceActive(getApplicationContext(), false);
        prefs.setServiceSticky(getApplicationContext(), false);
    }
}
