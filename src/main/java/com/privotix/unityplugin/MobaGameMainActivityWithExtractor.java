package com.privotix.unityplugin;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Main game activity: hosts the game engine's player.
 */
public class MobaGameMainActivityWithExtractor extends UnityPlayerActivity {
}
