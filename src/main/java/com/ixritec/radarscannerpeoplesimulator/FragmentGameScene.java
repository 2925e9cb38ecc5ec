/*
 * Scene that lets the user pick a radar colour and then runs the radar. Each of the three colour
 * buttons sets the RadarView colour code and the matching circle image, flips the ViewSwitcher to
 * its next child, starts the radar and asks the activity for an ad. Back from any child but the
 * first stops the radar and returns to child 0; otherwise the activity handles back.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene
        implements View.OnClickListener {
    private RadarView mRadar;
    private ImageView mRadarCircle;
    private ViewSwitcher mSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_game_scene, container, false);

        v.findViewById(R.id.but_back).setOnClickListener(this);

        v.findViewById(R.id.choose_radar_red).setOnClickListener(this);
        v.findViewById(R.id.choose_radar_blue).setOnClickListener(this);
        v.findViewById(R.id.choose_radar_green).setOnClickListener(this);

        mRadarCircle = (ImageView) v.findViewById(R.id.radar_circle);
        mRadar = (RadarView) v.findViewById(R.id.radar_view);

        mSwitcher = (ViewSwitcher) v.findViewById(R.id.switcher);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_back:
                mActivity.onBackPressed();
                break;
            // Colour codes passed to setRadarColor: green 0, blue 1, red 2.
            case R.id.choose_radar_green:
                mRadar.setRadarColor(0);
                mRadarCircle.setImageResource(R.drawable.radar_green);
                mSwitcher.showNext();
                mRadar.start();
                // Counts toward the activity's every-third-call ad rule, which it shares with
                // scene changes.
                mActivity.showAd();
                break;
            case R.id.choose_radar_blue:
                mRadar.setRadarColor(1);
                mRadarCircle.setImageResource(R.drawable.radar_blue);
                mSwitcher.showNext();
                mRadar.start();
                mActivity.showAd();
                break;
            case R.id.choose_radar_red:
                mRadar.setRadarColor(2);
                mRadarCircle.setImageResource(R.drawable.radar_red);
                mSwitcher.showNext();
                mRadar.start();
                mActivity.showAd();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when it flipped back to child 0, so the activity then stays on this scene
     * instead of showing the previous one.
     */
    @Override
    public boolean onBackPressed() {
        boolean isBackHandled = false;
        if (mSwitcher.getDisplayedChild() != 0) {
            mRadar.stop();
            mSwitcher.setDisplayedChild(0);
            isBackHandled = true;
        }
        return isBackHandled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the radar and releases its bitmaps once the fragment is destroyed.
        mRadar.stop();
        mRadar.recycleBitmaps();
    }


}
