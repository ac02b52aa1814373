// Stand-in for the game engine's activity (the engine is not rebuilt here): a plain Activity.
package com.epicgames.ue4;

import android.app.Activity;

public class GameActivity extends Activity {
}
