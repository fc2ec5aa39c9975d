/*
 * Starts the app under Robolectric, doing the host's part as Android and a user would: launches
 * the manifest's launcher activity, grants the storage permission it asks for, lets the splash
 * open Browse and prints what Browse shows. The app's file server is the stand-in of stubs/.
 * Run from the project folder: mvn -q test -Dtest=StartApp [-Dtype=LETTERS]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrevex.encyclopedia.Browse;
import com.zenrevex.encyclopedia.R;

import fileserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Serves stubs/appdata under the folder given by the basedir property, on a free port;
		// starting the server also points the JVM's http proxy at it, so the app's http requests
		// land there.
		FileServer.start(new File(System.getProperty("basedir"), "stubs/appdata"), 0);
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the manifest's launch intent rather than named, then
		// built through create, start and resume with that intent.
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		// Only when the splash requested permissions: they are granted at the application level
		// and the splash's result callback gets PERMISSION_GRANTED for each one.
		if (asked != null) {
			System.out.println("Asked for " + Arrays.toString(asked.requestedPermissions) + ": granted");
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			// Takes and drops any activity the callback started, so the read after the wait
			// returns the one started later.
			shadowOf(splash).getNextStartedActivity();
		}
		// Advances the main looper's clock by three seconds, so messages posted with delays of up
		// to three seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Browse browse = Robolectric.buildActivity(Browse.class, next).setup().get();
		// idle() sleeps so background threads can progress, then runs the main looper so the
		// task's results are delivered; the loop repeats until the task reports FINISHED.
		while (((AsyncTask<?, ?, ?>) browse.inAppUpdate).getStatus() != AsyncTask.Status.FINISHED)
			idle();
		System.out.println("Screen: " + browse.getTitle() + " (" + browse.getLocalClassName() + ")");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog s = (ShadowAlertDialog) shadowOf(d);
			// A dialog with a TextView as its custom view shows that view's text; otherwise its
			// message is printed.
			CharSequence text = s.getView() instanceof TextView ? ((TextView) s.getView()).getText() : s.getMessage();
			System.out.println("Dialog: " + s.getTitle() + " - " + text);
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		String typed = System.getProperty("type");
		if (typed != null) {
			((EditText) browse.findViewById(R.id.etLookUp)).setText(typed);
			for (int i = 0; i < 50; i++)
				idle();
			ListAdapter list = browse.getListView().getAdapter();
			// A list with no adapter yet counts as 0 entries.
			System.out.println("Typed \"" + typed + "\": " + (list == null ? 0 : list.getCount()) + " entries");
			for (int i = 0; list != null && i < list.getCount(); i++) {
				// Each row is built fresh, with no recycled view, and its tvTerm text is printed.
				TextView row = (TextView) list.getView(i, null, browse.getListView()).findViewById(R.id.tvTerm);
				System.out.println("  " + row.getText());
			}
		}
	}

	/**
	 * Sleeps 20 ms, then runs every message the main looper has ready.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
