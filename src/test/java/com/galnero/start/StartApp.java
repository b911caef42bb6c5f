/*
 * Runs the app as a launcher would under Robolectric, then reports the screen it ends on. start
 * resolves the launcher activity, then alternates settle with launching the next started activity,
 * for up to ten hops. settle advances the main looper in 100 ms steps, with short real sleeps so
 * background replies can land. The visible non-empty texts of the last activity and of any showing
 * dialog are printed, and its decor view is drawn into a PNG. A drawing failure is printed instead
 * of thrown.
 */
package com.galnero.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The starter: does the host's part. It starts the activity that the manifest names as launcher,
 * follows every activity the app starts until the app settles, then prints the screen it reached
 * (the visible texts of its view tree) and saves a PNG of it where Robolectric can draw.
 * Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Activity activity = launch(launcherIntent());
        // Allows at most ten hops, so an app that keeps opening screens still ends.
        for (int step = 0; step < 10; step++) {
            settle(Duration.ofSeconds(5));
            // Checks the application's queue first, then the current activity's own, since either
            // context can start the next screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            // Stops when nothing new was started or the intent names no component, because launch
            // needs a class name.
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
        }
        // A shorter final settle lets the last screen finish loading before it is read.
        settle(Duration.ofSeconds(3));
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // The picture goes to the path in the start.png system property, or target/start.png by
        // default.
        savePng(activity, new File(System.getProperty("start.png", "target/start.png")));
    }

    /**
     * Asks the package manager for this package's MAIN/LAUNCHER activities and takes the first.
     * The manifest must declare one, or get(0) throws.
     */
    static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // Class.forName returns Class<?>, hence the unchecked cast; the component must name an
        // Activity subclass.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app's timers and its server replies run, as they would on a device. */
    static void settle(Duration time) throws InterruptedException {
        // For 5 seconds this gives 50 steps of 100 ms looper time, each followed by a 20 ms real
        // sleep. That comes to about 1 s of real waiting for 5 s of app time.
        long steps = time.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void printTexts(View view, String indent) {
        // An invisible view skips its whole subtree; each deeper level adds one space of indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + " ");
        }
    }

    static void savePng(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            // Math.max(1, …) keeps the size at least 1, since createBitmap rejects a zero width or
            // height, which a view not yet laid out has.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + file);
        } catch (Throwable e) {
            System.out.println("No picture: Robolectric cannot draw here (" + e + ")");
        }
    }
}
