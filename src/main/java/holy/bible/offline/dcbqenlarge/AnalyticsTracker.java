/*
 * Sends screen views and custom events to Firebase Analytics, and custom events also to the
 * Facebook app-events logger. Each backend is used only after its init method has set its logger;
 * until then, calls to that backend are skipped without error. Custom events go out only when
 * TextCipher reports analytics as allowed for the context, while screen views skip that check.
 */
package holy.bible.offline.dcbqenlarge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void logScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void logEvent(Context context, String event, String eventCategory, String eventValue) {
        if (TextCipher.INSTANCE.isAnalyticsAllowed(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", eventCategory);
                bundle.putString("Label", eventValue);

                // Spaces become underscores only in the Firebase event name, so "Facebook Ads" is
                // logged there as "Facebook_Ads" and unchanged to Facebook.
                firebaseAnalytics.logEvent(event.replaceAll(" ", "_"), bundle);
            }

            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(eventCategory, eventValue);

                facebookLogger.logEvent(event, bundle);
            }
        }
    }
}
