package com.zenrevex.encyclopedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fileserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Each test starts from a fresh install, with the app's file server replaced by the stand-in of
 * stubs/ serving the empty folder serverFiles, and background tasks run by settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String DB_DIR = "data/data/com.zenrevex.encyclopedia/databases/";
	@Rule
	public TemporaryFolder serverFiles = new TemporaryFolder();
	private HttpServer server;
	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void freshInstall() throws Exception {
		deleteAll(new File("data"));
		Util.MOBILE_APPS_PROPS = Util.MOBILE_APPS_TEMP_PROPS = null;
		Util.IN_APP_DB_PATH = Util.IN_APP_DB_NAME = Util.IN_APP_TTOD_DB_PATH = Util.IN_APP_TTOD_DB_NAME = null;
		Browse.adapter = Browse_Backup.adapter = null;
		ReflectionHelpers.setStaticField(EncDbAdapter.class, "users", 0);
		ReflectionHelpers.setStaticField(EncDbAdapter.class, "mDb", null);
		server = FileServer.start(serverFiles.getRoot(), 0);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	/** Runs the queued background tasks and the main looper until neither has work left. */
	void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	/** Types typed, lets its search query run, types next, and returns the superseded search's cursor. */
	Cursor supersededSearch(Activity screen, String typed, String next) throws Exception {
		EditText field = screen.findViewById(R.id.etLookUp);
		field.setText(typed);
		tasks.runAll();
		AsyncTask<?, ?, Cursor> search = ReflectionHelpers.getField(screen, "ltt");
		field.setText(next);
		settle();
		return search.get();
	}

	/** Settles until done holds, for work that the app hands to threads of its own. */
	void settleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			settle();
		}
	}

	<T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	<T extends Activity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Launches the screen that activity started last, as Android would. */
	Activity follow(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Picks a menu item as a user would: it must be on the screen's menu. */
	static void click(Activity activity, int item) {
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(item));
		shadowOf(activity).clickMenuItem(item);
	}

	static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Types into Browse's search field and opens the first entry listed. */
	DefineScreen open(Browse browse, String typed) throws ClassNotFoundException {
		BrowseTest.type(browse, typed);
		settle();
		ListView list = browse.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return (DefineScreen) follow(browse);
	}

	/** The terms that the list's rows show. */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++)
			s.append(((TextView) a.getView(i, null, list).findViewById(R.id.tvTerm)).getText()).append(";");
		return s.toString();
	}

	static String terms(Cursor c) {
		StringBuilder terms = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			terms.append(c.getString(c.getColumnIndex("term"))).append(";");
		c.close();
		return terms.toString();
	}

	static PrefsDbAdapter prefs() {
		return new PrefsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	static String dialogText(Dialog d) {
		ShadowAlertDialog s = (ShadowAlertDialog) shadowOf(d);
		CharSequence message = s.getView() instanceof TextView ? ((TextView) s.getView()).getText() : s.getMessage();
		return s.getTitle() + "|" + message;
	}

	static String lastDialogText() {
		return dialogText(ShadowDialog.getLatestDialog());
	}
}
