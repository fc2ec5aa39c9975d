/*
 * Tests the app's update and first-run download against a local HTTP server whose folder is
 * serverFiles. A newer version in android.properties posts a store notification. Current versions
 * or an unreachable server post none, and search keeps working. A first run through Browse_Backup
 * downloads and records the database and the index. A missing database offers an email report, and
 * having no network shows a connect dialog.
 */
package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class UpdateTest extends AppTest {
	private static final String PROPS = "android.properties";

	/** Serves the files of stubs/appdata named, as the file server holds them. */
	private void serve(String... names) throws Exception {
		// The stubs are found under the "basedir" system property. REPLACE_EXISTING lets a test
		// serve a file that is already present.
		File stubs = new File(System.getProperty("basedir"), "stubs/appdata");
		for (String name : names)
			Files.copy(new File(stubs, name).toPath(), new File(serverFiles.getRoot(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/**
	 * dialogText joins title and message with "|", so a title match is a prefix ending in "|".
	 * Returns the first shown dialog that matches, or null when none does.
	 */
	private static Dialog shownDialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (dialogText(d).startsWith(title + "|"))
				return d;
		return null;
	}

	@Test
	public void aNewerStoreVersionOnTheServerPostsTheUpdateNotice() throws Exception {
		serve(PROPS);
		launch(Browse.class);
		Notification notice = notifications().get(0);
		assertEquals("CDE update available!", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("market://details?id=com.zenrevex.encyclopedia", shadowOf(notice.contentIntent).getSavedIntent().getDataString());
		// The fetched properties file is kept under temp/ in DB_DIR.
		assertTrue(new File(DB_DIR + "temp/" + PROPS).isFile());
	}

	@Test
	public void theInstalledVersionOrAnUnreachableServerPostsNone() throws Exception {
		// The served properties state versions that must count as up to date, so no notice is
		// expected.
		Files.write(new File(serverFiles.getRoot(), PROPS).toPath(), "androidDBVersion=231\nttodDBVersion=12\nstore=GP\nGooglePlay=5.0\nAmazon=5.0\n".getBytes());
		launch(Browse.class);
		assertEquals(0, notifications().size());
		// After the server stops, the check must post nothing, and search must still find Cache in
		// the local database.
		stopServer();
		Browse browse = launch(Browse.class);
		assertEquals(0, notifications().size());
		BrowseTest.type(browse, "cach");
		settle();
		assertEquals("Cache;", rows(browse.getListView()));
	}

	@Test
	public void firstRunDownloadsTheServersDatabaseAndIndexAndRecordsTheVersion() throws Exception {
		serve(PROPS, "clc.sqlite.231.gz", "ttod.13.txt");
		Browse_Backup backup = launch(Browse_Backup.class);
		assertTrue(new File(DB_DIR + "ttod.13.txt").isFile());
		assertTrue(new File(DB_DIR + PROPS).isFile());
		// After a complete first run the properties file sits in DB_DIR and no longer under temp/.
		assertFalse(new File(DB_DIR + "temp/" + PROPS).exists());
		// The served gzip must end up as clc.sqlite.231, and its info table must record version
		// 231.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_DIR + "clc.sqlite.231", null, SQLiteDatabase.OPEN_READONLY);
		Cursor info = db.rawQuery("SELECT value FROM info WHERE name = ?", new String[] { "version" });
		info.moveToFirst();
		assertEquals("231", info.getString(0));
		info.close();
		db.close();
		backup.<android.widget.EditText>findViewById(R.id.etLookUp).setText("quantum");
		settle();
		assertEquals("Quantum bit;", rows(backup.getListView()));
		// The result for the overtaken prefixes "q" and "qu" must come back closed, and the list
		// must keep the quantum result.
		assertTrue(supersededSearch(backup, "q", "qu").isClosed());
		assertEquals("Quantum bit;", rows(backup.getListView()));
	}

	@Test
	public void aDatabaseMissingOnTheServerOffersAnEmailReport() throws Exception {
		serve(PROPS, "ttod.13.txt");
		Browse_Backup backup = launch(Browse_Backup.class);
		String title = "Oops! Unable to download initial database.  Please try again later.";
		// The download failure is reported asynchronously, so the looper runs until the titled
		// dialog appears.
		settleUntil(() -> shownDialog(title) != null);
		((AlertDialog) shownDialog(title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Accepting the report opens an email chooser and finishes the screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(backup).getNextStartedActivity().getAction());
		assertTrue(backup.isFinishing());
	}

	@Test
	public void anOfflineFirstRunAsksToConnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first run must show the connect dialog instead of
		// downloading.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(Browse_Backup.class);
		assertEquals("Oops! Internet not available.|Connect to Internet and Restart App.", lastDialogText());
	}
}
