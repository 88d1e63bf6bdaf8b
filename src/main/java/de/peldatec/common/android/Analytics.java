package de.peldatec.common.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks screens and events via Google Analytics, if the application is ad-supported
 */
public class Analytics {

    /**
     * Caches one instance per Application object; entries are never removed.
     */
    private static final Map instances = new HashMap();

    private Tracker tracker;

    public static Analytics getInstance(final Application app) {
        Analytics result = (Analytics) instances.get(app);

        if (null == result) {
            result = new Analytics(app);

            instances.put(app, result);
        }

        return result;
    }

    private Analytics(final Application app) {
        // Tracks only when the Application implements AdSupport and reports ad support; otherwise
        // tracker stays null and every track call does nothing.
        if (app instanceof AdSupport && ((AdSupport) app).isAdSupported()) {
            // Any failure, such as a missing meta-data bundle, turns tracking off instead of
            // failing the caller.
            try {
                final ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);

                // store the tracker ID as meta data in your AndroidManifest.xml, e.g. like this:
                // <meta-data android:name="de.example.common.android.TRACKING_ID" android:value="UA-NNNNNNNN-1" />
                final String id = ai.metaData.getString("de.example.common.android.TRACKING_ID");

                assert id != null;
                tracker = GoogleAnalytics.getInstance(app).newTracker(id);
            } catch (Exception e) {
                // no tracking
                tracker = null;
            }
        } else {
            tracker = null;
        }
    }

    /**
     * Sends a screen track event
     *
     * @param screenName    description of the screen
     */
    public final void trackScreen(String screenName) {
        if (null != tracker) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Sends an event track event
     *
     * @param category  event category
     * @param action    event action
     * @param label     event label, can be null
     */
    public final void trackEvent(String category, String action, String label) {
        if (null != tracker) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

            // &ec, &ea and &el are the Measurement Protocol parameter names for event category,
            // action and label; a null label is left out.
            builder.set("&ec", category);
            builder.set("&ea", action);
            if (null != label) {
                builder.set("&el", label);
            }
            tracker.send(builder.build());
        }
    }
}
