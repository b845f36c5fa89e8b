/*
 * Drives the settings screen from the main screen. Its two link buttons must each start a view
 * intent for an http address, and its first load button must close the screen. Its second load
 * button must close the screen and open the library, whose first row shows the entry written
 * before start.
 */
package com.evbevik.itraxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** Job 11: the settings screen's buttons. */
public class SettingsTest extends AppDriver {
	
	/**
	 * Clicks the main screen's settings button and takes the settings activity it started. The
	 * test calls this twice because the first load button finishes the screen.
	 */
	private static SettingsActivity openSettings(MainActivity main) {
		main.findViewById(R.id.SettingsButton).performClick();
		return next(main, SettingsActivity.class);
	}
	
	@Test
	public void settingsButtonsCloseOpenTheLibraryAndViewTheWebLinks() throws Exception {
		// Written before the app starts so the library opened at the end has this entry to list.
		writeLibrary("/music/a.mp3,saved clip,0,1");
		MainActivity main = startMain();
		SettingsActivity settings = openSettings(main);
		for(int id : new int[] {R.id.webpage, R.id.video1}) {
			settings.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// intent its own click started.
			Intent view = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http", view.getData().getScheme());
		}
		settings.findViewById(R.id.iTraxsButtonLoad).performClick();
		assertTrue(settings.isFinishing());
		
		// The first load button finished the screen, so a fresh one is opened to test the second.
		settings = openSettings(main);
		settings.findViewById(R.id.myITraxsButtonLoad).performClick();
		assertTrue(settings.isFinishing());
		LibraryActivity library = next(settings, LibraryActivity.class);
		// Lets pending work run so the list has its rows before its first child is read.
		idle(50);
		assertEquals("saved clip", ((TextView) library.getListView().getChildAt(0)).getText().toString());
	}
}
