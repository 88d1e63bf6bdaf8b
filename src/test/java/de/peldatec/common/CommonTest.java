/*
 * Exercises three shared helpers: TypedPreferences reading numbers stored as strings, Dispatcher's
 * rules for duplicate listeners and the pending flag, and ViewPagerExt handling touches that make
 * a plain ViewPager throw. In the pager test, events are fed straight to the pager's touch
 * methods, and the results are read from the return values and from Robolectric's log capture.
 */
package de.peldatec.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.peldatec.common.android.TypedPreferences;
import de.peldatec.common.android.ui.ViewPagerExt;
import de.peldatec.common.observer.Dispatcher;
import de.peldatec.common.observer.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void typedPreferencesReadNumbersStoredAsStrings() {
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("typed", Context.MODE_PRIVATE);
        // 9000000000 exceeds the int range, so it must be read as a long; "plain" is a real int,
        // and "empty" is an empty string.
        prefs.edit().putString("int", "42").putString("long", "9000000000").putString("float", "1.5").putInt("plain", 7).putString("empty", "").commit();
        final TypedPreferences typed = new TypedPreferences(prefs);

        assertEquals(42, typed.getInt("int", 0));
        assertEquals(9000000000L, typed.getLong("long", 0));
        assertEquals(1.5f, typed.getFloat("float", 0), 0);
        assertEquals(7, typed.getInt("plain", 0));
        assertEquals(3, typed.getInt("missing", 3));
        // An empty string falls back to the default, just as a missing key does.
        assertEquals(3, typed.getInt("empty", 3));
    }

    @Test
    public void theDispatcherNotifiesEachListenerOnceOnlyWhilePending() {
        final Dispatcher dispatcher = new Dispatcher();
        final List<Object> calls = new ArrayList<>();
        final Listener listener = calls::add;
        dispatcher.addListener(listener);
        // Adding the same listener twice registers it only once, as the single call below shows.
        dispatcher.addListener(listener);

        // Not pending, so no listener is called.
        dispatcher.notifyListeners("not pending");
        assertEquals(0, calls.size());
        dispatcher.setPending(true);
        dispatcher.notifyListeners("pending");
        // Only the first notify after setPending(true) is delivered; "again" is not.
        dispatcher.notifyListeners("again");
        assertEquals(1, calls.size());
        assertEquals("pending", calls.get(0));
    }

    @Test
    public void thePagerConsumesItsGestureAndLogsTouchErrors() {
        final ViewPagerExt pager = new ViewPagerExt(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final View view = new View(container.getContext());
                container.addView(view);
                return view;
            }
        });
        // Laying the pager out at 100 by 100 makes touches at 50,50 land inside it.
        pager.layout(0, 0, 100, 100);
        final long now = SystemClock.uptimeMillis();
        final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);
        // a move whose pointer the pager never saw go down makes ViewPager throw
        final MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        pointer[0].id = 5;
        final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // A single pointer with id 5, which was never seen in a down event.
        final MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, pointer, coords, 0, 0, 1, 1, 0, 0, 0, 0);

        // The down at the center is consumed.
        assertTrue(pager.onTouchEvent(down));
        // Returns false instead of throwing, and logs the exception under the class's tag.
        assertFalse(pager.onInterceptTouchEvent(move));
        // dragging, then the unknown pointer
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 50, 0));
        // The unknown pointer in the drag also yields false, with the exception logged.
        assertFalse(pager.onTouchEvent(move));
        final List<String> logged = new ArrayList<>();
        // Gathers the messages logged under the pager class's simple name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ViewPagerExt.class.getSimpleName())) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("Exception in ViewPager.onInterceptTouchEvent"));
        assertTrue(logged.contains("Exception in ViewPager.onTouchEvent"));
    }
}
