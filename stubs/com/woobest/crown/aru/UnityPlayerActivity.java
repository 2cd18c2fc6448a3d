// Stand-in for the Unity export's activity (host code, not available here).
package com.woobest.crown.aru;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * The game's activity base: records itself as UnityPlayer.currentActivity.
 */
public class UnityPlayerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
