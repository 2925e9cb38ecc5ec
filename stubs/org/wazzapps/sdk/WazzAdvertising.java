// Stand-in for the Wazz SDK's advertising: loadAd makes one ad ready, showAd logs one line and uses it up.
package org.wazzapps.sdk;

import android.app.Activity;
import android.util.Log;

public class WazzAdvertising {
    private boolean mAdReady;

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd(boolean preload) {
        mAdReady = true;
    }

    public boolean isAdReady() {
        return mAdReady;
    }

    public void showAd() {
        Log.i("WazzAdvertising", "Wazz ad shown");
        mAdReady = false;
    }
}
