/*
 * Wraps the link-aware touch and key handling of LinkMovementMethod so that any exception thrown
 * while a link is resolved or selected is swallowed, and the event is then reported as not
 * handled.
 */
package de.peldatec.common.android;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

final class ClickableLinkMethod extends LinkMovementMethod {

    @Override
    public final boolean onTouchEvent(@NonNull final TextView widget, @NonNull final Spannable buffer, @NonNull final MotionEvent event) {
        // Stays false if the superclass throws, so a failing link tap lets the text view treat the
        // event as unhandled.
        boolean result = false;

        try {
            result = super.onTouchEvent(widget, buffer, event);
        } catch (final Exception e) {
            // error processing link selection, just continue
        }

        return result;
    }

    @Override
    public final boolean onKeyDown(final TextView widget, final Spannable buffer, final int keyCode, final KeyEvent event) {
        boolean result = false;

        try {
            result = super.onKeyDown(widget, buffer, keyCode, event);
        } catch (final Exception e) {
            // just continue
        }

        return result;
    }
}
