/*
 * Requests an interstitial and a bottom banner ad for a SceneControllerActivity and ends that
 * activity's loading screen. Ads are requested only when enabled and Google Play services is
 * available. The loading view is hidden when the interstitial loads or when a 5 s timer fires,
 * whichever comes first, and the first hide also reveals the scene flipper and starts the
 * activity's Wazz ad poll. After each close the interstitial reloads, so a later showInterstitial
 * finds one ready. The activity forwards its pause, resume and destroy calls here for the banner.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdmobLoader {
    /**
     * True until the first hideLoad reveals the scenes; both the interstitial load and the 5 s
     * timer call hideLoad, and this flag limits the reveal to one.
     */
    private boolean startApp = true;
    public boolean isAdEnabled;
    private AdView mAdView;
    private SceneControllerActivity mActivity;
    private InterstitialAd mInterstitial;

    public AdmobLoader(boolean isEnabled) {
        isAdEnabled = isEnabled;
    }

    /**
     * The context must be a SceneControllerActivity, or the cast throws ClassCastException, and
     * ad_view_id must name an AdView in its layout. Returns this so the call can be chained onto
     * the constructor, as onCreate does.
     */
    public AdmobLoader loadAd(Context context, final int ad_view_id, boolean showAtStart) {
        mActivity = (SceneControllerActivity) context;
        // When this is false nothing is requested and both ad fields stay null, which the null
        // checks in onPause, onResume, onDestroy and showInterstitial rely on; the 5 s hide below
        // still runs.
        if (isAdEnabled
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {

            mInterstitial = new InterstitialAd(context);
            mInterstitial.setAdUnitId(context.getString(R.string.ad_banner_id_interstitial));
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            final AdRequest adRequest = adRequestBuilder.build();
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitial.loadAd(adRequest);
                }

                public void onAdLoaded() {
                    hideLoad();
                }
            });
            mInterstitial.loadAd(adRequest);

            // The first check is at 4 s, then one every 2 s until the interstitial is loaded, and
            // then it is shown once; an ad loaded at 5 s, for example, means checks at 4 and 6 and
            // a show at 6 s.
            if (showAtStart) {
                final Handler adShow = new Handler();
                Runnable runAd = new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitial.isLoaded()) {
                            mInterstitial.show();
                        } else {
                            adShow.postDelayed(this, 2000);
                        }
                    }
                };
                adShow.postDelayed(runAd, 4000);
            }

            mAdView = (AdView) mActivity.findViewById(ad_view_id);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // Slides the banner up over 400 ms from one of its own heights below its place
                    // to its place; fill-after keeps it at the end position.
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                    );
                    anim.setDuration(400);
                    anim.setFillAfter(true);
                    mAdView.startAnimation(anim);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
            adRequestBannerBuilder.addTestDevice("BC889D75792834EEF525599C349FE717");
            mAdView.loadAd(adRequestBannerBuilder.build());
        }
        // This fallback runs whether or not ads were requested, so the loading view is gone at
        // most 5 s after loadAd.
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoad();
            }
        }, 5000);
        return this;
    }

    /**
     * Hides the loading view. On the first call only, and unless the activity is destroyed, it also
     * shows the scene flipper and starts the Wazz ad poll 1 s later. It does nothing if the loading
     * view is not found.
     */
    private void hideLoad() {
        View loading = mActivity.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
            if (startApp && !mActivity.isDestroyed) {
                startApp = false;
                mActivity.findViewById(R.id.scene_flipper).setVisibility(View.VISIBLE);
                mActivity.WazzWaitHdl.postDelayed(mActivity.WazzWaitRun, 1000);
            }
        }
    }

    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void showInterstitialDelayed(int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, delayMillis);
    }

    /**
     * Does nothing, and does not retry, when ads were skipped or no interstitial has loaded yet.
     */
    public void showInterstitial() {
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
}
