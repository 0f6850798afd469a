package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player, which is not rebuilt here: a plain Activity that the splash
 * starts in its place.
 */
public class UnityPlayerActivity extends Activity {
}
