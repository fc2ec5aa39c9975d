/*
 * Tests the secondary screens: help, other products, bookmarks, history and full image. It checks
 * the pages their web views load and where each menu item leads. It also checks that result codes
 * 111 and 999 make a screen set that same result and finish, while other codes are ignored.
 */
package com.zenrevex.encyclopedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;
import java.time.Duration;

public class ScreensTest extends AppTest {

	@Test
	public void helpShowsTheBundledPageWhoseMailtoLinkOpensAnEmailChooser() throws Exception {
		HelpScreen help = launch(HelpScreen.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		WebView page = help.findViewById(R.id.wvOtherProducts);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		InputStream in = help.getAssets().open("help.html");
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// The greedy leading (?s).* captures the last mailto href in the page. If there is none
		// the string comes back unchanged, and the startsWith check fails.
		String mailto = html.replaceAll("(?s).*href=\"(mailto:[^\"]+)\".*", "$1");
		assertTrue(mailto.startsWith("mailto:"));
		// True means the web view client handled the link itself. Here it does so by starting a
		// chooser that wraps a send intent.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mailto));
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void otherProductsLoadsTheProductsPageAndItsMenuClosesIt() {
		OtherProductsScreen products = launch(OtherProductsScreen.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("http://www.products.example", shadowOf((WebView) products.findViewById(R.id.wvOtherProducts)).getLastLoadedUrl());
		click(products, R.id.mnuBookmarks);
		// Opening bookmarks both starts that screen and finishes this one, so a new instance is
		// launched for the help check.
		assertEquals(BookmarksScreen.class.getName(), startedClass(products));
		assertTrue(products.isFinishing());
		products = launch(OtherProductsScreen.class);
		click(products, R.id.mnuHelp);
		// From this screen, help does not start HelpScreen; it finishes with result code 999.
		assertEquals(999, shadowOf(products).getResultCode());
		assertTrue(products.isFinishing());
	}

	@Test
	public void eachScreensMenuOpensTheScreensNamedAndUpCloses() {
		BookmarksScreen bookmarks = launch(BookmarksScreen.class);
		click(bookmarks, R.id.mnuHome);
		assertEquals(Browse.class.getName(), startedClass(bookmarks));
		click(bookmarks, R.id.mnuRecentLookUp);
		assertEquals(HistoryScreen.class.getName(), startedClass(bookmarks));
		click(bookmarks, R.id.mnuHelp);
		assertEquals(HelpScreen.class.getName(), startedClass(bookmarks));
		HistoryScreen history = launch(HistoryScreen.class);
		click(history, R.id.mnuBookmarks);
		assertEquals(BookmarksScreen.class.getName(), startedClass(history));
		HelpScreen help = launch(HelpScreen.class);
		click(help, R.id.mnuRecentLookUp);
		assertEquals(HistoryScreen.class.getName(), startedClass(help));
		// Starting history from help leaves help open; only the home (up) item finishes it.
		assertFalse(help.isFinishing());
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());
		// The full-image screen is given a "URL" extra, and its back button must finish it.
		FullImage image = launch(FullImage.class, new Intent().putExtra("URL", "pic://http://host/a.jpg"));
		click(image, R.id.btnBack);
		assertTrue(image.isFinishing());
	}

	@Test
	public void resultCodes111And999UnwindTheStartingScreens() {
		HistoryScreen history = launch(HistoryScreen.class);
		// Result code 5 is ignored. Codes 111 and 999 are passed on as the screen's own result
		// before it finishes, so a chain of screens unwinds.
		history.onActivityResult(0, 5, null);
		assertFalse(history.isFinishing());
		history.onActivityResult(0, 111, null);
		assertEquals(111, shadowOf(history).getResultCode());
		assertTrue(history.isFinishing());
		BookmarksScreen bookmarks = launch(BookmarksScreen.class);
		bookmarks.onActivityResult(0, 999, null);
		assertEquals(999, shadowOf(bookmarks).getResultCode());
		assertTrue(bookmarks.isFinishing());
	}
}
