package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

public class DefineScreenTest extends AppTest {

	static String shownTerm(DefineScreen define) {
		// (?s) lets the dots span newlines, so the whole page collapses to the text of the element
		// with class 'term'.
		return shadowOf(define.wvBrowser).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*class='term'>([^<]*)<.*", "$1");
	}

	@Test
	public void aResultOpensItsRenderedDefinitionAtTheStoredSizeAndIsRecorded() throws Exception {
		Browse browse = launch(Browse.class);
		// Stores the sizes for progress 50, which gives the WebView default size of 44 checked
		// below.
		FontSizeUtil.setFontSizeFromSeekBar(null, browse.getPreferences(Context.MODE_PRIVATE), 50, false, true);
		DefineScreen define = open(browse, "algo");
		LoadDataWithBaseURL page = shadowOf(define.wvBrowser).getLastLoadDataWithBaseURL();
		assertEquals("Algorithm", shownTerm(define));
		assertTrue(page.data.contains("<a href=\"clc://PROGRAM\" class=\"reference\">program</a>"));
		String banner = page.data.replaceAll("(?s).*src=\"(cde[a-z]+\\.png)\".*", "$1");
		assertEquals("file:///android_asset/", page.baseUrl);
		// Opening the asset throws if the banner file named in the HTML is not bundled, so the
		// test checks that it exists.
		define.getAssets().open(banner).close();
		assertEquals(44, define.wvBrowser.getSettings().getDefaultFontSize());
		// Opening one entry leaves one history row.
		assertEquals("Algorithm;", terms(prefs().fetchAllDefs()));
	}

	@Test
	public void aReferenceOpensTheOtherEntryAndBackAndForwardMoveBetweenThem() throws Exception {
		DefineScreen define = open(launch(Browse.class), "algo");
		WebViewClient client = shadowOf(define.wvBrowser).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(define.wvBrowser, "clc://PROGRAM"));
		assertEquals("Program", shownTerm(define));
		// An unknown key leaves the shown entry unchanged.
		client.shouldOverrideUrlLoading(define.wvBrowser, "clc://NOSUCHENTRY");
		assertEquals("Program", shownTerm(define));
		click(define, R.id.btnBack);
		assertEquals("Algorithm", shownTerm(define));
		click(define, R.id.btnBack);
		// Back at the first entry and Forward at the last change nothing.
		assertEquals("Algorithm", shownTerm(define));
		click(define, R.id.btnForward);
		assertEquals("Program", shownTerm(define));
		click(define, R.id.btnForward);
		assertEquals("Program", shownTerm(define));
		client.shouldOverrideUrlLoading(define.wvBrowser, "clc://ALGORITHM");
		assertEquals("Algorithm", shownTerm(define));
		// Visiting Algorithm, Program and Algorithm again leaves two history rows.
		assertEquals(2, prefs().fetchAllDefs().getCount());
	}

	@Test
	public void aPictureOpensFullImageWhichLoadsTheImagesHttpUrl() throws Exception {
		DefineScreen define = open(launch(Browse.class), "cache");
		String src = shadowOf(define.wvBrowser).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*class=\"picture\" align=\"MIDDLE\" src=\"([^\"]+)\".*", "$1");
		assertTrue(src, src.startsWith("http://") && src.endsWith("/cache.jpg"));
		shadowOf(define.wvBrowser).getWebViewClient().shouldOverrideUrlLoading(define.wvBrowser, "pic://" + src);
		FullImage full = (FullImage) follow(define);
		assertEquals("pic://" + src, full.getIntent().getStringExtra("URL"));
		// FullImage puts the http URL into its own page and finishes when Up is pressed.
		assertTrue(shadowOf(full.wvBrowser).getLastLoadData().data.contains("src=\"" + src + "\""));
		shadowOf(full).clickMenuItem(android.R.id.home);
		assertTrue(full.isFinishing());
	}
}
