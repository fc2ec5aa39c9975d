/*
 * Checks the term-of-the-day button on Browse. It opens TechTerm, whose web view must show the
 * INDEX entry chosen by the current day of year, and two calendar days must show different terms.
 */
package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class TechTermTest extends AppTest {
	/** The entries of the bundled index, res/raw/ttod_12, line by line. */
	private static final String[] INDEX = { "Algorithm", "Bit", "Byte", "Cache", "Program", "Wi-Fi" };

	/**
	 * Changes the default time zone, launches Browse, taps the term-of-the-day button and returns
	 * the text of the page element marked class='term'.
	 */
	private String shownOn(TimeZone zone) throws Exception {
		TimeZone.setDefault(zone);
		Browse browse = launch(Browse.class);
		click(browse, R.id.btnTtod);
		TechTerm techTerm = (TechTerm) follow(browse);
		String page = shadowOf((WebView) techTerm.findViewById(R.id.wvBrowser)).getLastLoadDataWithBaseURL().data;
		return page.replaceAll("(?s).*class='term'>([^<]*)<.*", "$1");
	}

	private static String expectedOn(TimeZone zone) {
		// Day of year counts from 1, so day 1 gives INDEX[0] "Algorithm" and day 7 wraps back to
		// it, since (7 - 1) % 6 = 0.
		return INDEX[(Calendar.getInstance(zone).get(Calendar.DAY_OF_YEAR) - 1) % INDEX.length];
	}

	@Test
	public void theMenuItemShowsTheDaysTermAndAnotherDayAnother() throws Exception {
		TimeZone original = TimeZone.getDefault();
		// GMT+14 and GMT-12 are 26 hours apart, so at any instant their dates differ by one or two
		// days. Those days map to different entries, even across a new year: for example, Jan 1
		// gives index 0 and Dec 31 gives 364 % 6 = 4.
		TimeZone east = TimeZone.getTimeZone("GMT+14:00");
		TimeZone west = TimeZone.getTimeZone("GMT-12:00");
		try {
			String today = shownOn(east);
			assertEquals(expectedOn(east), today);
			String otherDay = shownOn(west);
			assertEquals(expectedOn(west), otherDay);
			assertNotEquals(today, otherDay);
		} finally {
			// Restores the default zone so that later tests run with the usual calendar.
			TimeZone.setDefault(original);
		}
	}
}
