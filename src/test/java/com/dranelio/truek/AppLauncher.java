/*
 * Walks the app screen by screen as a host device would. It builds the activity that the
 * app.activity system property names and runs the main looper for about five seconds. It then
 * renders and prints that screen and builds whatever activity the screen started, repeating until
 * a screen starts nothing. main exits with 0 or 1 from the JUnit result, so a build step can fail
 * on it.
 */
package com.dranelio.truek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (mvn -q test-compile exec:exec@run-app): the stub backend on 127.0.0.1, then the
 * launcher activity under Robolectric as the host. It only does the host's part, letting time pass
 * and opening each activity the app starts, and prints and saves (PNG) what every screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends TruekTestSupport {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // A missing app.activity property makes Class.forName throw, which fails the run.
        Class<? extends Activity> launcher = Class.forName(System.getProperty("app.activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        for (int screen = 1; activity != null; screen++) {
            // Fifty steps of 100 ms advance the looper by 5 s, past the splash's 3 s delay. The
            // short real sleeps give background threads wall-clock time to post their results.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            show(activity, screen);
            // Only the next started intent is followed; the previous activity is neither finished
            // nor destroyed.
            android.content.Intent next = shadowOf(activity).getNextStartedActivity();
            // The intent is passed to buildActivity so that its extras reach the next screen.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 720x1280 gives every screen the same
        // size without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // The screen number prefix keeps the files in visit order, and keeps them apart when the
        // same activity appears twice.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }

    private static void print(View view) {
        // Views that are GONE or INVISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets. Any other TextView prints its text,
            // and nothing is printed when that text is empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            // Continuation lines are indented so they stay under the same entry.
            if (!shown.isEmpty()) System.out.println("   " + shown.replace("\n", "\n   "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
