/*
 * Hosts a fixed list of fragment scenes in a ViewFlipper, slides between them, and runs the app's
 * ads. onCreate builds the scenes, reusing any that the fragment manager restored, and loads the
 * slide animations keyed by resource id. Each switch disables the outgoing scene, links the
 * incoming slide-in animation so that scene is enabled and told onSceneAppear when the slide ends,
 * and reads mCurrentSceneIndex back from the flipper. Pause, resume and back presses go to the
 * current scene first. Ads come from an AdmobLoader and a WazzAdvertising instance, and showAd
 * picks one on every third call.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class SceneControllerActivity extends ActionBarActivity implements WazzTrackedActivity {

    /**
     * Base class for scenes: touches on its view are swallowed while it is disabled, and the
     * controller enables it when its slide-in ends or on resume. Subclasses override the empty
     * hooks.
     */
    public static class FragmentScene extends Fragment {
        /**
         * Set in onAttach and cleared in onDetach, so it can be used only while the fragment is
         * attached.
         */
        protected SceneControllerActivity mActivity;

        private boolean isEnabled = false;

        public boolean isEnabled() {
            return isEnabled;
        }

        public void enable() {
            isEnabled = true;
        }

        public void disable() {
            isEnabled = false;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            mActivity = (SceneControllerActivity) activity;
        }

        @Override
        public void onViewCreated(final View v, Bundle state) {
            // Wait for the layout to be inflated before notifying the subclass
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Global layout can fire before the view has a size; waiting for a non-zero
                    // width and height makes onLayoutInflated run once with real dimensions.
                    if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                        return;
                    }

                    // The name removeOnGlobalLayoutListener exists from API 16; older releases
                    // need the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    onLayoutInflated();
                }
            });

            // Consume touches on the content while the scene is disabled
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes the touch so the view stops handling it; false lets
                    // it pass on.
                    return !isEnabled;
                }
            });
        }

        @Override
        public void onDetach() {
            super.onDetach();

            mActivity = null;
        }

        public void onLayoutInflated() {
        }

        public void onSceneShow(boolean isResuming) {
        }

        public void onSceneHide(boolean isPausing) {
        }

        public void onSceneAppear() {
        }

        public void linkSceneAnimation(Animation anim) {
            anim.setAnimationListener(mInAnimListener);
        }

        /**
         * Return true when the scene consumed the back press; the activity then does nothing
         * further.
         */
        public boolean onBackPressed() {
            return false;
        }

        public float getDimen(int resourceId) {
            return getResources().getDimension(resourceId);
        }

        /**
         * Returns null before the view is created or after it is destroyed.
         */
        public View findViewById(int resourceId) {
            View v = null;

            if (getView() != null) {
                v = getView().findViewById(resourceId);
            }

            return v;
        }

        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation comes from the activity's shared cache, so it is unlinked here;
                // the next flip that uses it links it to the scene that flip brings in.
                animation.setAnimationListener(null);

                // The fragment is now fully visible, and touches can be enabled
                enable();

                // Notify subclasses that they are free to show non-transition UI
                onSceneAppear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Negative so they never clash with a real scene index passed as flipDirection.
     */
    private static final int FLIP_DIRECTION_NEXT = -1;
    private static final int FLIP_DIRECTION_PREV = -2;

    public FragmentScene[] mSceneList;
    public AdmobLoader mAdLoader;
    public ViewFlipper mSceneFlipper;
    /**
     * Set in onDestroy and read by AdmobLoader.hideLoad, so a late timer neither reveals the
     * scenes nor starts the poll.
     */
    public boolean isDestroyed;
    public int mCurrentSceneIndex;
    public Handler WazzWaitHdl = new Handler();
    /**
     * Polls every 500 ms until the Wazz ad is ready, then shows it once. It is started by
     * AdmobLoader.hideLoad and cancelled by showNextScene and onDestroy.
     */
    public Runnable WazzWaitRun = new Runnable() {
        @Override
        public void run() {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            } else {
                WazzWaitHdl.postDelayed(WazzWaitRun, 500);
            }
        }
    };

    protected SparseArray<Animation> mFlipAnims;
    /**
     * Counts showAd calls; calls made while it is 0, 3, 6 and so on try to show an ad.
     */
    private int countGames = 0;
    private WazzAdvertising wazzAdvertising;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);

        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);
        // The loader hides the loading view and reveals scene_flipper later; showAtStart false
        // means no interstitial is shown at launch.
        mAdLoader = new AdmobLoader(true)
                .loadAd(this, R.id.down_ad_banner, false);

        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd(true);

        // The order here fixes the scene indexes: 0 is the start scene, where back finishes the
        // activity, and 1 is the game scene.
        initScenes(R.id.scene_flipper,
                FragmentStartScene.class,
                FragmentGameScene.class);

        initSceneFlipAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);
    }


    /**
     * Reuses the scene restored under the tag "Scene_" plus its index, or else instantiates its
     * class through its public no-arg constructor and adds it under that tag. A class that fails to
     * instantiate leaves its slot null. All adds go out in one commit.
     */
    private void initScenes(int layoutId, Class... sceneClasses) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        mSceneList = new FragmentScene[sceneClasses.length];

        for (int i = 0; i < sceneClasses.length; i++) {
            try {
                // After a configuration change the fragment manager has already restored it.
                FragmentScene scene = (FragmentScene) fm.findFragmentByTag("Scene_" + i);
                if (scene == null) {
                    Constructor<?> cons = sceneClasses[i].getConstructor();

                    scene = (FragmentScene) cons.newInstance();
                    trans.add(layoutId, scene, "Scene_" + i);
                }
                mSceneList[i] = scene;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // commit only schedules the adds; they run later on the main thread, not before this
        // method returns.
        trans.commit();
    }

    /**
     * Keys the cache by resource id; each Animation instance is loaded once and reused for every
     * flip, and an unknown id gives null.
     */
    private void initSceneFlipAnimations(int... animationIds) {
        mFlipAnims = new SparseArray<>();

        for (int i = 0; i < animationIds.length; i++) {
            int animId = animationIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * flipDirection is FLIP_DIRECTION_NEXT, FLIP_DIRECTION_PREV or a scene index. With two scenes
     * and scene 1 showing, NEXT links the animation to scene 0.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection) {
        Animation anim = mFlipAnims.get(animId);

        switch (flipDirection) {
            case FLIP_DIRECTION_NEXT:
                mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
                break;
            case FLIP_DIRECTION_PREV:
                mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
                break;
            default:
                mSceneList[flipDirection].linkSceneAnimation(anim);
                break;
        }

        mSceneFlipper.setInAnimation(anim);
    }

    public void setSceneFlipOutAnim(int animId) {
        Animation anim = mFlipAnims.get(animId);
        mSceneFlipper.setOutAnimation(anim);
    }

    public void showNextScene() {
        // The animations are set before setDisplayedChild because the flipper plays them on that
        // change; the outgoing scene is disabled so it ignores touches during the slide.
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int nextScene = getNextSceneIndex();
        mSceneFlipper.setDisplayedChild(nextScene);

        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
        showAd();
        // Moving forward cancels any pending Wazz poll that the loading screen started.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);
    }

    public void showPreviousScene() {
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int prevScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(prevScene);

        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
        showAd();
    }

    /**
     * Always slides in from the left and, unlike the next and previous moves, does not call
     * showAd.
     */
    public void showSceneByIndex(int sceneIndex) {
        setSceneFlipInAnim(R.anim.slide_in_left, sceneIndex);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        mSceneFlipper.setDisplayedChild(sceneIndex);

        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
        mSceneList[mCurrentSceneIndex].onSceneShow(false);
    }

    private int getNextSceneIndex() {
        int sceneCount = mSceneList.length;
        // Wraps: with two scenes, 1 goes to 0 and 0 goes to 1.
        return mCurrentSceneIndex != sceneCount - 1 ? mCurrentSceneIndex + 1 : 0;
    }

    private int getPreviousSceneIndex() {
        // Wraps from 0 to the last index, though onBackPressed finishes the activity instead of
        // going back from 0.
        return mCurrentSceneIndex != 0 ? mCurrentSceneIndex - 1 : mSceneList.length - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabled first so the paused scene ignores touches; onSceneHide gets true to mark a
        // pause rather than a switch.
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(true);

        mAdLoader.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // No slide-in runs on resume, so the scene is enabled and given onSceneAppear directly.
        mSceneList[mCurrentSceneIndex].onSceneShow(true);
        mSceneList[mCurrentSceneIndex].enable();
        mSceneList[mCurrentSceneIndex].onSceneAppear();

        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Stops the poll from rerunning on a destroyed activity; isDestroyed, set above, keeps the
        // loader's late hide from restarting it.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);
        mAdLoader.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The scene gets the first chance, for example the game scene leaving its radar view;
        // otherwise scene 0 finishes the activity and any other scene returns to the previous one.
        boolean isBackHandled = mSceneList[mCurrentSceneIndex].onBackPressed();

        if (!isBackHandled) {
            switch (mCurrentSceneIndex) {
                case 0:
                    finish();
                    break;
                default:
                    showPreviousScene();
                    break;
            }
        }
    }

    public void showAd() {
        // The counter rises on every call even when nothing is shown, so the 1st, 4th and 7th
        // calls try to show an ad: the Wazz ad when it is ready, or else the AdMob interstitial if
        // one is loaded.
        if (countGames % 3 == 0) {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            } else {
                mAdLoader.showInterstitial();
            }
        }
        countGames++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the fixed name that the WazzTrackedActivity interface asks for.
     */
    @Override
    public String getActivityName() {
        return "MainActivity";
    }
}
