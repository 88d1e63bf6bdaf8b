/*
 * Robolectric tests for DialogUtil's dialogs and toasts. They check that inline tags in a message
 * become bold, italic, underline and link spans, and that showDialog shows a dialog its positive
 * button dismisses. They also check that the Google Play and error dialogs show their string
 * resources, and that toasts appear from both the main thread and a worker thread. Every test uses
 * one set-up activity per test instance. The message helper reads dialog text, so the tests depend
 * on DialogUtil putting a TextView first in the dialog's view.
 */
package de.peldatec.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import de.peldatec.autoprofiles.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The message DialogUtil put into a dialog */
    public static CharSequence message(final AlertDialog dialog) {
        // Casts the first child of the dialog's view to TextView, so any other layout fails here
        // with a ClassCastException.
        return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText();
    }

    /**
     * Returns a span only if exactly one span of the type overlaps the first occurrence of part
     * and it starts and ends exactly there. Otherwise it returns null, so the casting or
     * assertNotNull checks fail.
     */
    private static Object span(final Spanned text, final String part, final Class type) {
        final int start = text.toString().indexOf(part);
        final Object[] spans = text.getSpans(start, start + part.length(), type);
        return spans.length == 1 && text.getSpanStart(spans[0]) == start && text.getSpanEnd(spans[0]) == start + part.length() ? spans[0] : null;
    }

    @Test
    public void markupBecomesBoldItalicUnderlineAndLinks() {
        // The expected plain text shows every tag removed and the unknown x tag dropped together
        // with its word.
        final Spanned text = (Spanned) message(DialogUtil.createDialog(activity, "t",
                "a {{b}bold} {{i}italic} {{u}under} {{x}gone} {{h|http://example.org}link}"));

        assertEquals("a bold italic under link", text.toString());
        assertEquals(Typeface.BOLD, ((StyleSpan) span(text, "bold", StyleSpan.class)).getStyle());
        assertEquals(Typeface.ITALIC, ((StyleSpan) span(text, "italic", StyleSpan.class)).getStyle());
        assertNotNull(span(text, "under", UnderlineSpan.class));
        assertEquals("http://example.org", ((URLSpan) span(text, "link", URLSpan.class)).getURL());
        // an unclosed tag stays as text
        assertEquals("a {{b}bold", message(DialogUtil.createDialog(activity, "t", "a {{b}bold")).toString());
    }

    @Test
    public void showDialogAddsOkAndTheErrorDialogsShowTheirStrings() {
        final AlertDialog dialog = DialogUtil.showDialog(activity, "title", "plain");
        assertTrue(dialog.isShowing());
        assertEquals("plain", message(dialog).toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work left by the click, so the dialog has closed before isShowing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());

        assertEquals(activity.getString(R.string.msg_googlePlayNotUpToDate), message(DialogUtil.showGooglePlayUpdateDialog(activity)).toString());
        DialogUtil.showErrorDialog(activity);
        // The error dialog is fetched through the shadow because this call's result is not used.
        final AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_error), shadowOf(error).getTitle().toString());
        assertEquals(activity.getString(R.string.msg_errorCannotConnect), message(error).toString());
    }

    @Test
    public void toastsShowOnAndOffTheUiThread() throws InterruptedException {
        DialogUtil.showToast(activity, "on");
        assertTrue(ShadowToast.showedToast("on"));

        // Shows a toast from a thread other than the UI thread. After join, idling the main looper
        // runs any work posted there, so the toast is recorded before the check.
        final Thread thread = new Thread(() -> DialogUtil.showToast(activity, "off"));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("off"));
    }
}
