package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Facebook's app-events logger, whose service can't be had here: events go to the log. */
public class g_2 {
    public static final String TAG = "FacebookAppEvents";

    public static g_2 h(Context context) {
        return new g_2();
    }

    public void g(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }
}
