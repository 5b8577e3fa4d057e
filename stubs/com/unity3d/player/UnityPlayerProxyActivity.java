/*
 * Stand-in for Unity's player activity (Unity is a host program and is not rebuilt here):
 * an empty Activity, so that Unity3DStartActivity can hand over to it when the reward wall is done.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty in this stub, unlike Unity's own proxy activity, which starts the player.
 */
public class UnityPlayerProxyActivity extends Activity {
}
