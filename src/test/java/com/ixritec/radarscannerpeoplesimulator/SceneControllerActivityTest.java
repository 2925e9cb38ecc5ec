/*
 * Checks SceneControllerActivity's scene flow under Robolectric by reading its package-visible
 * fields for the flipper, the scene list, the current index and the Wazz poll handler. Each test
 * gets a fresh activity from launch. Every click and back key is followed by 400 ms of looper
 * time, so posted and delayed work can finish. Ads are counted by the log lines that the stub ad
 * classes write when one is shown.
 */
package com.ixritec.radarscannerpeoplesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest {
    private ActivityController<SceneControllerActivity> controller;
    private SceneControllerActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
        activity = controller.get();
        // idle() runs only tasks already due, so the delayed Wazz poll is still pending when a
        // test starts; the first test counts on that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void tap(int id) {
        // performClick calls the listener directly, without touch dispatch, so these taps ignore
        // anything that blocks touches.
        activity.findViewById(id).performClick();
        settle();
    }

    private void backKey() {
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private View shownScene() {
        return activity.mSceneFlipper.getCurrentView();
    }

    private int adsShown(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    /** Whether the scene swallows a touch on its empty bottom-right corner. */
    private boolean swallowsTouch(View scene) {
        long now = SystemClock.uptimeMillis();
        // Two pixels in from the edges keeps the point inside the scene. Only the down is sent,
        // and dispatch returns true when something consumed it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                scene.getWidth() - 2, scene.getHeight() - 2, 0);
        return scene.dispatchTouchEvent(down);
    }

    @Test
    public void launchEndsLoadingOnStartSceneAndPollsWazz() {
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.mSceneFlipper.getVisibility());
        assertTrue(activity.mSceneList[0] instanceof FragmentStartScene);
        assertEquals(activity.mSceneList[0].getView(), shownScene());

        assertEquals(0, adsShown("WazzAdvertising"));
        // One second of looper time lets the delayed Wazz poll run, and it leaves exactly one Wazz
        // log line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, adsShown("WazzAdvertising"));
    }

    @Test
    public void startMovesToGameScene() {
        tap(R.id.but_start);

        assertEquals(1, activity.mCurrentSceneIndex);
        assertEquals(activity.mSceneList[1].getView(), shownScene());
    }

    @Test
    public void incomingSceneTakesTouchesOnceItsSlideInEnds() {
        View game = activity.mSceneList[1].getView();
        // There is no settle here: the flipper has switched but the slide-in has not been played,
        // and meanwhile the incoming scene must take touches.
        activity.showNextScene();
        assertTrue(swallowsTouch(game));

        // Robolectric's ViewFlipper flips without animating: play the slide-in to its end here.
        Animation slideIn = activity.mSceneFlipper.getInAnimation();
        slideIn.initialize(game.getWidth(), game.getHeight(), game.getWidth(), game.getHeight());
        // The call at time 0 sets the start time, and the next, a full duration later, ends the
        // animation; the scene must then let touches through.
        slideIn.getTransformation(0, new Transformation());
        slideIn.getTransformation(slideIn.getDuration(), new Transformation());
        assertFalse(swallowsTouch(game));
    }

    @Test
    public void recreatingKeepsOneSceneEachAndStopsTheOldWazzPoll() {
        SceneControllerActivity old = activity;
        activity = controller.recreate().get();
        // After recreate, the old instance must hold no pending poll runnable on its handler.
        assertFalse(old.WazzWaitHdl.hasCallbacks(old.WazzWaitRun));

        // Two children means the start and game scenes appear once each, with none added twice on
        // recreation.
        assertEquals(2, activity.mSceneFlipper.getChildCount());
        tap(R.id.but_start);
        assertEquals(activity.mSceneList[1].getView(), shownScene());
    }

    @Test
    public void eachColourShowsTheRadarWithItsCircle() {
        tap(R.id.but_start);
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.switcher);
        ImageView circle = (ImageView) activity.findViewById(R.id.radar_circle);
        int[] buttons = {R.id.choose_radar_green, R.id.choose_radar_blue, R.id.choose_radar_red};
        int[] circles = {R.drawable.radar_green, R.drawable.radar_blue, R.drawable.radar_red};
        // Indexes pair each button with the drawable the circle must show, and the back after each
        // keeps the loop on the colour list.
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            assertEquals(1, switcher.getDisplayedChild());
            // The drawable's shadow records the resource id it was created from.
            assertEquals(circles[i], shadowOf(circle.getDrawable()).getCreatedFromResId());
            backKey();
            assertEquals(0, switcher.getDisplayedChild());
        }
    }

    @Test
    public void backGoesFromRadarToColoursToStartSceneThenCloses() {
        tap(R.id.but_start);
        tap(R.id.choose_radar_green);
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.switcher);

        backKey();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(1, activity.mCurrentSceneIndex);
        assertFalse(activity.isFinishing());

        // From the colour list, the scene's own back button returns to the start scene.
        tap(R.id.but_back);
        assertEquals(0, activity.mCurrentSceneIndex);
        assertEquals(activity.mSceneList[0].getView(), shownScene());
        assertFalse(activity.isFinishing());

        backKey();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdShowAdShowsWazzFirstThenTheInterstitial() {
        tap(R.id.but_start);               // call 1: the Wazz ad is ready
        assertEquals(1, adsShown("WazzAdvertising"));
        assertEquals(0, adsShown("InterstitialAd"));

        // Only calls 1, 4 and 7 come round as third calls, so the taps between them must show
        // nothing.
        tap(R.id.choose_radar_green);      // call 2
        backKey();                         // the radar's own back: no call
        tap(R.id.but_back);                // call 3
        assertEquals(0, adsShown("InterstitialAd"));
        tap(R.id.but_start);               // call 4: Wazz has none, the interstitial shows
        assertEquals(1, adsShown("InterstitialAd"));

        tap(R.id.choose_radar_blue);       // call 5
        backKey();
        tap(R.id.but_back);                // call 6
        tap(R.id.but_start);               // call 7: the closed interstitial loaded the next
        assertEquals(2, adsShown("InterstitialAd"));
        assertEquals(1, adsShown("WazzAdvertising"));
    }
}
