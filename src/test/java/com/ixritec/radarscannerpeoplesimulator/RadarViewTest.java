/*
 * Checks RadarView inside the running app, with helpers that advance the main looper and draw a
 * view into a bitmap of its own size. After red is chosen, the picture must move and stay
 * red-dominant. After back, it must freeze. Destroying the activity must recycle the sweep bitmap,
 * which is read by reflection, and keep the picture frozen.
 */
package com.ixritec.radarscannerpeoplesimulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarViewTest {

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pickedRadarSweepsInItsColourUntilBackAndStopsAndFreesItsBitmapWithTheScene() throws Exception {
        ActivityController<SceneControllerActivity> controller =
                Robolectric.buildActivity(SceneControllerActivity.class).setup();
        SceneControllerActivity activity = controller.get();
        wait(100);
        activity.findViewById(R.id.but_start).performClick();
        activity.findViewById(R.id.choose_radar_red).performClick();
        wait(100);
        RadarView radar = (RadarView) activity.findViewById(R.id.radar_view);

        Bitmap before = draw(radar);
        wait(100);
        Bitmap after = draw(radar);
        // The beam turns 4 degrees per 16 ms frame, so 100 ms moves it about 24 degrees, which
        // changes pixels.
        assertFalse(before.sameAs(after));
        for (int x = 0; x < after.getWidth(); x++) {
            for (int y = 0; y < after.getHeight(); y++) {
                int pixel = after.getPixel(x, y);
                assertTrue(Color.red(pixel) >= Math.max(Color.green(pixel), Color.blue(pixel)));
            }
        }

        activity.onBackPressed();
        Bitmap stopped = draw(radar);
        wait(100);
        // Once stopped, the radar posts no frames, so its angle and picture hold however long the
        // looper runs.
        assertTrue(stopped.sameAs(draw(radar)));

        activity.findViewById(R.id.choose_radar_red).performClick();
        // onDraw builds the sweep when it is missing, so after this draw mSweep holds a live
        // bitmap to inspect.
        draw(radar);
        Field sweepField = RadarView.class.getDeclaredField("mSweep");
        sweepField.setAccessible(true);
        Bitmap sweep = (Bitmap) sweepField.get(radar);
        controller.pause().stop().destroy();
        assertTrue(sweep.isRecycled());
        // recycleBitmaps also nulls mSweep, so this draw builds a fresh sweep instead of using the
        // recycled one.
        Bitmap destroyed = draw(radar);
        wait(100);
        assertTrue(destroyed.sameAs(draw(radar)));
    }
}
