// Stand-in for Unity's launcher Activity: like Unity's player, it makes itself the current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's, this starts no player view.
        UnityPlayer.currentActivity = this;
    }
}
