/*
 * Drives the app under Robolectric from the outside through one test method and a recursive
 * printer. launch first seeds shared preference files if asked, then resolves and starts the
 * launcher activity. It runs the main looper until idle and hands the decor view tree to print,
 * and does the same for a dialog that is still showing. Last, it renders the decor view into a
 * PNG. print only reads views; all state lives in local variables of launch.
 */
package de.peldatec.autoprofiles.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not the app's: starts the app under Robolectric as Android's launcher would.
 * It finds the activity that the manifest marks MAIN/LAUNCHER, starts it, prints what the screen
 * shows and writes the screen to target/screen.png.
 * <p>
 * Run: mvn -q test -Dtest=Launcher. With -Dshared_prefs=DIR the files in DIR are put into the
 * app's shared_prefs folder first, as the data a device kept from an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // With no property set, the default empty string skips the copy step entirely.
        final String sharedPrefs = System.getProperty("shared_prefs", "");

        if (!sharedPrefs.isEmpty()) {
            final File target = new File(application.getDataDir(), "shared_prefs");
            // DIR must be an existing directory: for anything else listFiles yields null and the
            // loop throws NullPointerException.
            target.mkdirs();
            for (File file : new File(sharedPrefs).listFiles()) {
                // Files already in the app's shared_prefs folder with the same name are
                // overwritten.
                Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // setPackage limits the query to this app's own activities.
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        // The first match wins; if the manifest declares no MAIN/LAUNCHER activity, get(0) throws
        // IndexOutOfBoundsException.
        final ResolveInfo launcher = application.getPackageManager().queryIntentActivities(intent, 0).get(0);

        intent.setClassName(application, launcher.activityInfo.name);
        System.out.println("Launching " + launcher.activityInfo.name);

        // setup() drives the activity through create, start, resume and making it visible; the raw
        // Class cast is what the unchecked suppression covers.
        final Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), intent).setup().get();
        // Runs the messages posted during startup, so the tree printed next includes their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();

        final View root = activity.getWindow().getDecorView();
        print(root, "");

        // Only the most recently created dialog is printed; it is null when none was created.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (null != dialog && dialog.isShowing()) {
            System.out.println("On top, a dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        // createBitmap rejects a width or height of zero, so this needs a laid-out decor view.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Print the visible texts and images of a view tree
     */
    private static void print(final View view, final String indent) {
        // Returning before the children are visited prunes a whole invisible or gone subtree.
        if (View.VISIBLE != view.getVisibility()) {
            return;
        }
        // Buttons are TextViews, so they print under their own class name; views with empty text
        // fall through to the image check.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            final TextView text = (TextView) view;
            // %08X prints the ARGB text color as eight hex digits, for example opaque black as
            // FF000000.
            System.out.printf("%s%s '%s'%s color #%08X%n", indent, view.getClass().getSimpleName(), text.getText(),
                    view.isEnabled() ? "" : " (disabled)", text.getCurrentTextColor());
        } else if (view instanceof ImageView && 0 != shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) {
            // Only drawables created from a resource id are printed, by their entry name; a
            // created id of 0 skips the view.
            System.out.println(indent + "Image " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the tree prints flat; only the dialog gets
                // the extra indent.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
