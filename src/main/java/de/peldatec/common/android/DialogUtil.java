package de.peldatec.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.peldatec.autoprofiles.free.R;

/**
 * Helper functions for handling dialogs and toasts in Android
 */
public class DialogUtil {

    /**
     * Create an alert dialog from given strings
     *
     * @param context application or activity context
     * @param title   title of the dialog
     * @param message message displayed in the dialog
     * @return the builder for the created dialog
     */
    @NonNull
    public static AlertDialog.Builder createDialogBuilder(@NonNull final Context context,
                                                          @NonNull final CharSequence title,
                                                          @NonNull final CharSequence message) {
        // check for a text to highlight
        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
        final AlertDialog.Builder result;

        // Without the "{{" marker the message is set unchanged, keeping any spans it carries. The
        // formatted branch works on a plain String copy.
        if (message.toString().toLowerCase().contains("{{")) {

            // solve special formatting tags, e.g. {{b}text} for bold text or {{h|URL}text} for links
            String html = message.toString();

            // Each pass replaces exactly one "{{...}...}" construct. The tag's inner text may not
            // contain '}', because endBegin is the next '}' after the tag.
            while (html.contains("{{")) {
                final int start = html.indexOf("{{");
                final int startEnd = html.indexOf('}', start);
                final int endBegin = html.indexOf('}', startEnd + 1);
                // without both closing braces the rest is left as plain text
                if (startEnd < 0 || endBegin < 0) {
                    break;
                }
                final char tag = html.charAt(start + 2);
                switch (tag) {
                    case 'b':
                    case 'i':
                    case 'u':
                        // Example: "{{b}bold} rest" has start=0, startEnd=3 and endBegin=8, giving
                        // "<b>bold</b> rest".
                        html = html.substring(0, start) + "<" + tag + ">" + html.substring(startEnd + 1, endBegin) + "</" + tag + ">" + html.substring(endBegin + 1);
                        break;
                    case 'h': {
                        // the URL follows the tag char and a separator, up to the first closing }
                        final String url = html.substring(start + 4, startEnd);

                        // For "{{h|URL}text}" the URL may not contain '}'. The link text becomes
                        // the anchor body.
                        html = html.substring(0, start) + "<a href='" + url + "'>" + html.substring(startEnd + 1, endBegin) + "</a>" + html.substring(endBegin + 1);
                        break;
                    }
                    default:
                        Log.w(DialogUtil.class.getSimpleName(), "Warning: Unknown tag char in alert box: '" + tag + "'!");
                        // An unknown tag drops the whole construct, including its text.
                        html = html.substring(0, start) + html.substring(endBegin + 1);
                        break;
                }
            }

            // Html.fromHtml ignores plain line breaks, so they become <br/> to keep the message's
            // line layout.
            final Spanned messageToShow = Html.fromHtml(html.replaceAll("\\n", "<br/>"));
            final ScrollView scrollView = new ScrollView(context);
            final TextView textView = new TextView(contextWrapper);

            textView.setText(messageToShow);
            // lets links work in the dialog
            textView.setMovementMethod(new ClickableLinkMethod());
            textView.setSingleLine(false);
            scrollView.setPadding(14, 2, 10, 12);
            scrollView.addView(textView);
            result = new AlertDialog.Builder(contextWrapper).setTitle(title).setView(scrollView);
        } else {

            final ScrollView scrollView = new ScrollView(context);
            final TextView textView = new TextView(contextWrapper);

            textView.setText(message);
            textView.setSingleLine(false);
            // padding makes borders for these texts
            textView.setPadding(4, 4, 4, 4);
            scrollView.setPadding(14, 2, 10, 12);
            scrollView.addView(textView);
            result = new AlertDialog.Builder(contextWrapper).setTitle(title).setView(scrollView);
        }

        return result;
    }

    /**
     * Create an alert dialog from given strings
     *
     * @param context application or activity context
     * @param title   title of the dialog
     * @param message message displayed in the dialog
     * @return the created dialog
     */
    @NonNull
    @UiThread
    public static AlertDialog createDialog(@NonNull final Context context,
                                           @NonNull final CharSequence title,
                                           @NonNull final CharSequence message) {
        // create() does not show the dialog; showDialog adds the OK button and shows it.
        return createDialogBuilder(context, title, message).create();
    }

    /**
     * Create, show and return a pop-up dialog from a given title and message text,
     * include OK button
     *
     * @param context context for the dialog
     * @param title   title for the dialog
     * @param message message text for the dialog
     * @return the created and shown dialog
     */
    @NonNull
    @UiThread
    public static AlertDialog showDialog(@NonNull final Context context,
                                         @NonNull final CharSequence title,
                                         @NonNull final CharSequence message) {
        // The OK button is added before show().
        final AlertDialog dialog = createDialog(context, title, message);

        addOkButton(context, dialog);

        // create and show the main pop-up
        try {
            // Any exception from show() is swallowed, so the dialog is returned even if it never
            // appeared.
            dialog.show();
        } catch (final Exception e) {
            // ignore
        }

        return dialog;
    }

    /**
     * Shows the Google Play "not up to date" message with an OK button; must run on the UI thread.
     */
    @NonNull
    @UiThread
    public static AlertDialog showGooglePlayUpdateDialog(@NonNull final Context context) {
        return showDialog(
                context,
                context.getString(R.string.title_googlePlayNotUpToDate),
                context.getString(R.string.msg_googlePlayNotUpToDate)
        );
    }

    /**
     * Off the main thread the dialog is posted and shown later. The caller gets no dialog
     * reference either way.
     */
    public static void showDialogOnUiThread(@NonNull final Activity activity, @NonNull final CharSequence title, @NonNull final CharSequence message) {
        if (isOnMainThread()) {
            showDialog(activity, title, message);
        } else {
            activity.runOnUiThread(() -> showDialog(activity, title, message));
        }
    }

    /**
     * Shows the "cannot connect" error from any thread.
     */
    public static void showErrorDialog(@NonNull final Activity activity) {
        showDialogOnUiThread(
                activity,
                activity.getString(R.string.title_error),
                activity.getString(R.string.msg_errorCannotConnect)
        );
    }

    /**
     * Create a Toast from a message and display it
     * Note: This method must only by called from the UI thread
     *
     * @param context  context for the toast
     * @param text     text to show
     * @param duration duration for the Toast, e.g. {@link Toast#LENGTH_LONG}
     * @return the resulting Toast
     */
    @NonNull
    @UiThread
    private static Toast makeToast(@NonNull final Context context, @NonNull final CharSequence text, final int duration) {
        // The toast is shown here as well as returned.
        final Toast toast = Toast.makeText(context, text, duration);
        // allow toasts with more than line and add padding
        final TextView textView = findTextView(toast.getView());

        // The toast view may have no TextView, or no view at all; then no styling is applied.
        if (textView != null) {
            textView.setSingleLine(false);
            textView.setPadding(4, 4, 4, 4);
        }
        // display the message
        try {
            // Failures from show() are swallowed, as in showDialog.
            toast.show();
        } catch (final Exception e) {
            // ignore
        }

        return toast;
    }

    /**
     * Create a Toast from a message and display it
     *
     * @param activity activity that requests this toast to be shown
     * @param text     text to show
     */
    public static void showToast(@NonNull final Activity activity, @NonNull final CharSequence text) {
        // Always uses Toast.LENGTH_LONG.
        if (isOnMainThread()) {
            makeToast(activity, text, Toast.LENGTH_LONG);
        } else {
            activity.runOnUiThread(new ToastRunnable(activity, text));
        }
    }

    /**
     * Create a Toast with a specific duration from a message and display it
     *
     * @param activity activity that requests this toast to be shown
     * @param text     text to show
     * @param duration duration of the toast to show
     */
    @UiThread
    static void showToastForDuration(@NonNull final Activity activity, @NonNull final CharSequence text, final int duration) {
        // No thread switch: the caller must already be on the UI thread.
        makeToast(activity, text, duration);
    }

    /**
     * Serach for a textview in the contents of a toast
     *
     * @param view view to search
     * @return textview in the view or one of it's children
     */
    @Nullable
    private static TextView findTextView(@NonNull final View view) {
        // Depth-first search that returns the first TextView among the descendants. The passed
        // view itself is never returned, even if it is a TextView.
        TextView result = null;

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();

            // The loop stops as soon as a match is found, including one returned from recursion.
            for (int i = 0; i < childCount && result == null; ++i) {

                final View childView = viewGroup.getChildAt(i);

                if (childView instanceof TextView) {
                    result = (TextView) childView;
                } else if (childView instanceof ViewGroup) {
                    result = findTextView(childView);
                }
            }
        }

        return result;
    }

    /**
     * Add an "Ok" button to a dialog
     *
     * @param context activity or application context
     * @param dialog  dialog to add the button to
     */
    public static void addOkButton(@NonNull final Context context, @NonNull final AlertDialog dialog) {
        // Uses the platform's localized OK label.
        final String okButtonText = context.getResources().getString(android.R.string.ok);
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                okButtonText,
                (dialogInterface, which) -> dismissDialog(dialogInterface)
        );
    }

    /**
     * Dismiss a dialog upon click
     *
     * @param dialog dialog to dismiss
     */
    static void dismissDialog(final DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Check if we are on the main (UI) thread
     *
     * @return true if we are running on the main (UI) thread, false otherwise
     */
    public static boolean isOnMainThread() {
        // A thread without a Looper gets null here and counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
