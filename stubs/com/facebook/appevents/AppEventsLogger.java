package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook's AppEventsLogger. The real one (com.facebook.android:facebook-core) is
 * served, but it logs nothing until the Facebook SDK is initialised with the app's Facebook app id,
 * which this project doesn't have, and its server can't be had here: events go to the log.
 */
public class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only logs; the SDK queues events for Facebook's servers.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }
}
