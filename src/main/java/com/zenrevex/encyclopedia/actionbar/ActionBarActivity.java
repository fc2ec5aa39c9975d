package com.zenrevex.encyclopedia.actionbar;

import android.app.Activity;

/**
 * Base of the app's plain screens; the platform action bar of the theme serves them.
 */
public class ActionBarActivity extends Activity {
}
