/*
 * Tests the splash activity. It must ask for the storage write permission and, once that is
 * granted, open Browse after a delay of a little under three seconds, or at once on a tap. On
 * refusal it opens the app's settings page with a toast, and after back it opens nothing at all.
 * It finishes on an "EXIT" extra or when resumed again after Browse has been opened.
 */
package com.zenrevex.encyclopedia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LauncherTest extends AppTest {
	/**
	 * The single permission the splash must request, compared as a whole array against the request
	 * it actually made.
	 */
	private static final String[] STORAGE = { WRITE_EXTERNAL_STORAGE };

	@Test
	public void splashAsksForStorageThenOpensBrowseAndClosesOnReturn() {
		ActivityController<LauncherCloserActivity> c = Robolectric.buildActivity(LauncherCloserActivity.class).setup();
		LauncherCloserActivity splash = c.get();
		assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		// Drains any start already queued, so that the null check below sees only what the delay
		// produces.
		shadowOf(splash).getNextStartedActivity();
		shadowOf(splash.getApplication()).grantPermissions(STORAGE);
		// Delivers the answer to request code 111 directly, marked as granted.
		splash.onRequestPermissionsResult(111, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		// Idling 2.9 s starts nothing, and a further 0.1 s starts Browse. This pins the delay to
		// more than 2.9 s and at most 3 s of looper time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Browse.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Leaving the splash and coming back to it, as after returning from Browse, must make it
		// finish.
		c.pause().stop().restart().start().resume();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void refusalOpensTheAppSettings() {
		LauncherCloserActivity splash = launch(LauncherCloserActivity.class);
		splash.onRequestPermissionsResult(111, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.zenrevex.encyclopedia", settings.getDataString());
		assertEquals("Permission Missing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapOnTheSplashOpensBrowseOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		LauncherCloserActivity splash = launch(LauncherCloserActivity.class);
		// With the permission already granted, no request may be made.
		assertNull(shadowOf(splash).getLastRequestedPermission());
		splash.findViewById(R.id.ivSplash).performClick();
		assertEquals(Browse.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Three more seconds must start nothing, so the timed start cannot add a second Browse
		// after the tap.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backDuringTheSplashOpensNoBrowse() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		ActivityController<LauncherCloserActivity> c = Robolectric.buildActivity(LauncherCloserActivity.class).setup();
		// Back is pressed and the activity destroyed, then the full delay runs. No Browse may
		// start after that.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void anExitExtraFinishesIt() {
		// Both the extra's key and its value are "EXIT".
		LauncherCloserActivity splash = launch(LauncherCloserActivity.class, new Intent().putExtra("EXIT", "EXIT"));
		assertTrue(splash.isFinishing());
	}
}
