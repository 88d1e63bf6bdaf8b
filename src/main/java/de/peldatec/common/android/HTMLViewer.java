package de.peldatec.common.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Activity for viewing HTML documents.
 * Useful for showing formatted About texts and documentation.
 *
 *
 */
public class HTMLViewer extends Activity {

    /**
     * Extra key for the resource id.
     * Use it to pass the id of the resource to the activity as a means of configuring it.
     */
    public final static String EXTRA_RESOURCE = HTMLViewer.class.getPackage().getName() + ".htmlViewer.resource";
    /**
     * Extra key for the icon resource id.
     * Use it to pass the icon to use to the activity as a means of configuring it.
     */
    public final static String EXTRA_ICON = HTMLViewer.class.getPackage().getName() + ".htmlViewer.icon";
    /**
     * Extra key for exceptions.
     * Activity will use this ID to set the exception thrown on return
     */
    public final static String EXTRA_EXCEPTION = HTMLViewer.class.getPackage().getName() + ".htmlViewer.exception";

    /**
     * {@inheritDoc}.
     * Creates an HTML viewer and shows it, using the resource id given in an extra EXTRA_RESOURCE
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Create web view
            final WebView webView = new WebView(this);

            // We expect that a resource was given through extras; the extra data contains the id of the
            // resource to use
            assert this.getIntent().getExtras() != null;
            // Java assertions are off unless enabled, so missing extras still reach this line and
            // end in the catch below. A missing resource id defaults to 0, which openRawResource
            // cannot open.
            final int resourceId = this.getIntent().getExtras().getInt(EXTRA_RESOURCE, 0),
                    iconId = this.getIntent().getExtras().getInt(EXTRA_ICON, 0);

            // Load and display data
            final BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resourceId)), 8192);
            final StringBuilder data = new StringBuilder();

            // Each line is rejoined with '\n', so the original line endings are not kept.
            try {
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    data.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            webView.loadData(data.toString(), "text/html", "utf-8");

            // Use webView as content
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            // FEATURE_LEFT_ICON must be requested before setContentView, and its drawable can only
            // be set afterwards.
            setContentView(webView);

            // Ids of 0 or below, the default when EXTRA_ICON is missing, leave the icon out.
            if (iconId > 0) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, iconId);
            }

            setResult(RESULT_OK);
        } catch (final Exception e) {
            // Any failure returns RESULT_CANCELED with the exception text in EXTRA_EXCEPTION; the
            // activity stays open without content.
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_EXCEPTION, e.toString());
            setResult(RESULT_CANCELED, intent);
        }
    }
}
