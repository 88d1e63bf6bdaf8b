package de.peldatec.common.android;

import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Window;

final class MeasureDisplayRunnable implements Runnable {

    final ActivityExt activity;

    MeasureDisplayRunnable(ActivityExt activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        // Full display size, including system bars.
        final int displayWidth = display.getWidth();
        final int displayHeight = display.getHeight();

        final Window window = activity.getWindow();
        final Rect windowVisibleDisplayFrame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        // Offset of the content view within the decor, so it includes the status bar.
        final int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        // Example: a 1080x1920 display, visible frame top 63 and content top 112 give status bar
        // 0..63, title bar 63..112 and main window 112..1920.
        activity.statusBarRect = new Rect(0, 0, displayWidth, windowVisibleDisplayFrame.top);
        activity.titleBarRect = new Rect(0, activity.statusBarRect.bottom, displayWidth, contentViewTop);
        activity.mainWindowRect = new Rect(0, activity.titleBarRect.bottom, displayWidth, displayHeight);

        Log.d(getClass().getSimpleName(), "display-width: " + displayWidth + ", height: " + displayHeight);
        Log.d(getClass().getSimpleName(), "status bar: " + activity.statusBarRect + ", title bar: " + activity.titleBarRect + ", main window: " + activity.mainWindowRect);

        ActivityExt.onDisplayMeasured();
    }
}
