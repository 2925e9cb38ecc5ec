/*
 * Drives the whole app headlessly under Robolectric, where native graphics mode makes a window
 * drawn into a bitmap hold real pixels. Each tap goes through the decor view as real key or touch
 * events, so it reaches views the way a finger would. Every step then advances the looper and
 * writes a PNG through save and write.
 */
package com.ixritec.radarscannerpeoplesimulator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches SceneControllerActivity as Android does, lets the loading end, then taps each
 * item of -Dtaps (a view id name, or back for the back key). After the start and after each tap it
 * saves the window to target/screen-N.png. Run it with
 * mvn -q test -Dtest=AppLauncher -Dtaps=but_start,choose_radar_green,back
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * After launch and after each tap, one second of simulated looper time passes, so delayed work
     * posted on the main looper has run before the screenshot.
     */
    private static final Duration SETTLE = Duration.ofSeconds(1);

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() creates, starts, resumes and shows the activity, so the decor view has a real
        // size before the first save.
        ActivityController<SceneControllerActivity> controller =
                Robolectric.buildActivity(SceneControllerActivity.class, intent).setup();
        SceneControllerActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
        View window = activity.getWindow().getDecorView();
        save(window, 0, "launch");

        String taps = System.getProperty("taps", "");
        int step = 0;
        // Spaces around commas are dropped. An unset property yields one empty item, which is
        // skipped, so only screen-0 is written; empty items never count as steps.
        for (String tap : taps.trim().split("\\s*,\\s*")) {
            if (tap.isEmpty()) {
                continue;
            }
            step++;
            if (tap.equals("back")) {
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // An unknown name gives id 0, and the run ends with an exception in three cases:
                // id 0, an id absent from the current views, or a view not shown because it or a
                // parent is hidden.
                int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                if (view == null || !view.isShown()) {
                    throw new IllegalArgumentException("no view on screen to tap: " + tap);
                }
                tap(window, view);
            }
            shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
            // A finishing activity leaves nothing to draw, so the controller is torn down. A black
            // frame of the window's size is written for this step, and the run ends.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
                Bitmap home = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                home.eraseColor(Color.BLACK);
                write(home, step, tap + ": the app closed");
                return;
            }
            save(window, step, tap);
        }
    }

    /** A finger down and up at the centre of the view, through the window. */
    private static void tap(View window, View view) {
        // Window coordinates are what the decor view's dispatchTouchEvent expects; for example, a
        // 200 by 100 button at (40, 300) is tapped at (140, 350).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time. The up comes 50 ms later, well short of the long-press
        // timeout, so the view treats the pair as a click.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void save(View window, int step, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        write(bitmap, step, name);
    }

    private static void write(Bitmap bitmap, int step, String name) throws Exception {
        // The path is relative to the working directory, and a file from an earlier run with the
        // same step number is overwritten.
        String file = "target/screen-" + step + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("step " + step + " (" + name + "): " + file);
    }
}
