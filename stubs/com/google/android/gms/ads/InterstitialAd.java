// Stand-in for Google Mobile Ads' InterstitialAd: every load succeeds, posted on the main looper; show()
// logs one line and the ad closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loaded turns true at once, before onAdLoaded is posted, whereas the real class reports
        // loaded only after an asynchronous load finishes.
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial shown: " + mAdUnitId);
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
    }
}
