/*
 * A splash screen that opens Browse after a delay or on a tap, and that finishes itself when it is
 * resumed after launching Browse or when it was started with an EXIT extra. Before scheduling the
 * launch it checks storage permission through Util.checkForPermissions. If that check fails it
 * requests WRITE_EXTERNAL_STORAGE, and it posts the launch only when the check passes afterwards;
 * otherwise it opens the app's settings page. onPause removes any pending launch, and onResume
 * posts it again.
 */
package com.zenrevex.encyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LauncherCloserActivity extends Activity {

	/**
	 * Matched in onRequestPermissionsResult to recognise this screen's own request.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 111;
	private static final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds before Browse opens: 3000 means 3 seconds.
	 */
	private static final long SPLASHTIME = 3000;
	/**
	 * Holds the EXIT extra. Any non-null value makes onResume finish this screen.
	 */
	String action = null;
	/**
	 * Becomes false once Browse has been launched, so resuming afterwards closes the splash
	 * instead of showing it again.
	 */
	boolean first = true;

	/**
	 * The shouldRun flag lets this runnable launch Browse at most once, even when both a tap and
	 * the timer fire.
	 */
	private final Runnable launchRunnable = new Runnable() {
		boolean shouldRun = true;

		@Override
		public void run() {
			if (shouldRun) {

				launchBrowse();
				shouldRun = false;
			}
		}
	};

	private final Handler splashHandler = new Handler() {
	};

	private void doSplashStuff() {

		final ImageView ivSplash = (ImageView) findViewById(R.id.ivSplash);

		// A tap on the image skips the remaining wait.
		ivSplash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				launchRunnable.run();
			}
		});

		if (!Util.checkForPermissions(this)) {
			requestPermissions();
		} else
			splashHandler.postDelayed(launchRunnable,
					LauncherCloserActivity.SPLASHTIME);
	}

	private void launchBrowse() {
		first = false;
		final Intent it = new Intent();
		it.setClassName("com.zenrevex.encyclopedia",
				"com.zenrevex.encyclopedia.Browse");
		startActivity(it);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final Bundle params = getIntent().getExtras();
		if (params != null) {
			action = params.getString("EXIT");
		}

		setContentView(R.layout.splash);

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		final Bundle params = intent.getExtras();
		if (params != null) {

			action = params.getString("EXIT");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts the launch again while the splash still shows.
		splashHandler.removeCallbacks(launchRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back here after Browse was opened, or when asked to exit, closes the splash.
		if (action != null || first == false) {
			finish();
		} else
			doSplashStuff();

	}

	/**
	 * Only permissions not yet granted go into the request, so the array passed holds zero or one
	 * entry.
	 */
	private void requestPermissions() {
		final String[] permissions = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		final List<String> permissionsToRequest = new ArrayList<String>();

		for (int i = 0; i < permissions.length; i++) {
			final int result = ContextCompat.checkSelfPermission(this,
					permissions[i]);
			if (result != PackageManager.PERMISSION_GRANTED)
				permissionsToRequest.add(permissions[i]);
		}

		ActivityCompat.requestPermissions(
				this,
				permissionsToRequest.toArray(new String[permissionsToRequest
						.size()]), REQUEST_CODE_ASK_PERMISSIONS);

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		// An empty grantResults means the request was interrupted. Otherwise the permissions are
		// checked again through Util instead of reading grantResults.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			if (grantResults.length > 0)
				// granted all
				if (Util.checkForPermissions(this))
					splashHandler.postDelayed(launchRunnable,
							LauncherCloserActivity.SPLASHTIME);
				else {
					// Opens this app's details page in system settings so the user can grant the
					// permission there.
					final Intent it = new Intent();
					it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					it.setData(Uri.fromParts("package", getPackageName(), null));

					startActivity(it);
					Toast.makeText(this, "Permission Missing",
							Toast.LENGTH_SHORT).show();
				}
			else
				Toast.makeText(this, "Permission Missing", Toast.LENGTH_SHORT)
						.show();

		}
	}
}
