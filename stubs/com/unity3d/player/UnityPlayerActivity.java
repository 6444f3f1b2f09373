package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the game engine's player activity (the engine is not rebuilt here): shows a blank
 * view where the engine would render.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Only onCreate is overridden here, unlike Unity's activity, which also forwards lifecycle and
     * input events to its player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
