/*
 * A service that can be started but not bound, since onBind returns null.
 */
package holy.bible.offline.dcbqenlarge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that ToolbarService stops once its own notification is up.
 */
public class BackgroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
