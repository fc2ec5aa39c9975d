package com.zenrevex.encyclopedia.actionbar;

import android.app.ListActivity;

/**
 * Base of the app's list screens; the platform action bar of the theme serves them.
 */
public class ActionBarListActivity extends ListActivity {
}
