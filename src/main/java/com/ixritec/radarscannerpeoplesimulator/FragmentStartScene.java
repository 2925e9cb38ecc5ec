/*
 * Supplies the first scene. Its view is inflated from layout_start_scene, and the fragment itself
 * listens to the start button; a click asks mActivity, inherited from the base scene, to show the
 * next scene.
 */
package com.ixritec.radarscannerpeoplesimulator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start scene: its button moves on to the game scene.
 */
public class FragmentStartScene extends SceneControllerActivity.FragmentScene
        implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False here because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.layout_start_scene, container, false);

        v.findViewById(R.id.but_start).setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_start) {
            mActivity.showNextScene();
        }
    }
}
