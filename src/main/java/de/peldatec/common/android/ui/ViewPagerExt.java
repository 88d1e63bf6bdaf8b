package de.peldatec.common.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose touch handlers log any exception from the superclass instead of letting it
 * propagate.
 */
public class ViewPagerExt extends ViewPager {

    public ViewPagerExt(Context context) {
        super(context);
    }

    public ViewPagerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Simple extension to avoid pager crashes
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If the superclass throws, false leaves the gesture with the child views rather than the
        // pager intercepting it.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        } catch (Exception ex) {
            Log.w(ViewPagerExt.class.getSimpleName(), "Exception in ViewPager.onInterceptTouchEvent", ex);
        }
        return result;
    }

    /**
     * Passes the event on to the pager and reports whether it consumed it
     *
     * @param event the motion event
     * @return  event consumed?
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the superclass throws, the event counts as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception ex) {
            Log.w(ViewPagerExt.class.getSimpleName(), "Exception in ViewPager.onTouchEvent", ex);
        }
        return result;
    }
}
