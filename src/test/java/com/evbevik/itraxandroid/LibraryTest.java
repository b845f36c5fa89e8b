/*
 * Drives saving and reopening through the real screens and then checks the library file's lines.
 * save() goes from the main screen's save button through SaveActivity and back. The other tests
 * seed the file with writeLibrary, open LibraryActivity from the main screen, or start with
 * storage unmounted.
 */
package com.evbevik.itraxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** Jobs 6 and 8: saving the selection to the library and opening a saved clip. */
public class LibraryTest extends AppDriver {
	
	private static void save(MainActivity main, String name) {
		main.findViewById(R.id.savebutton).performClick();
		SaveActivity save = next(main, SaveActivity.class);
		((EditText) save.findViewById(R.id.editText)).setText(name);
		save.findViewById(R.id.savebutton).performClick();
		assertTrue(save.isFinishing());
		// Robolectric does not hand a finished activity's result back to its starter, so the
		// result code and intent are fed to main by hand.
		returnResult(main, 101, save);
	}
	
	@Test
	public void savingOnAFreshDeviceWritesTheSortedLibraryFile() throws Exception {
		MainActivity main = startMain();
		Uri song = putSong("song.mp3", "Artist", "Title", mp3(10, false));
		open(main, song, "Title");
		save(main, "zeta");
		step(main, R.id.seeklend);
		save(main, "alpha");
		// zeta is saved over the whole 0..3 s span; seeklend then brings the end to 2 and alpha is
		// saved as 0..2. alpha's line still comes first. waitFor re-reads the file until it
		// matches or five seconds pass.
		waitFor(() -> libraryLines().equals(Arrays.asList("1", path(song) + ",alpha,0,2", path(song) + ",zeta,0,3")));
	}
	
	@Test
	public void saveRefusesEmptyNamesAndNamesWithCommaOrSlash() {
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
		AlertDialog last = null;
		for(String name : new String[] {"", "a,b", "a/b"}) {
			((EditText) save.findViewById(R.id.editText)).setText(name);
			save.findViewById(R.id.savebutton).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Each name must bring up a new dialog, so a dialog left over from the previous name
			// cannot pass the check.
			assertNotSame(name, last, alert);
			assertTrue(name, alert.isShowing());
			last = alert;
		}
		assertFalse(save.isFinishing());
		// No result was set, so the code stays at the default of canceled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
	}
	
	@Test
	public void openingASavedClipLoadsItsSpanAndSavesFromItsFile() throws Exception {
		// a comma in the file's name is a comma in its library line
		Uri song = putSong("song, live.mp3", "Artist", "Title", mp3(10, false));
		writeLibrary(path(song) + ",clip,1,2");
		final MainActivity main = startMain();
		main.findViewById(R.id.myITraxsButton).performClick();
		LibraryActivity library = next(main, LibraryActivity.class);
		ListView list = library.getListView();
		// Lets the list lay out its rows so that getChildAt(0) exists.
		idle(50);
		assertEquals("clip", ((TextView) list.getChildAt(0)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertTrue(library.isFinishing());
		returnResult(main, 102, library);
		// Start, end and length read 0:01 0:02 0:01 only if the path, comma and all, is kept whole
		// and the times 1 and 2 come out of the line.
		waitFor(() -> "0:01 0:02 0:01".equals(text(main, R.id.startTimeDisplay) + " " + text(main, R.id.endTimeDisplay) + " " + text(main, R.id.time)));
		
		save(main, "copy");
		// The copy keeps the clip's file and span, and its line sorts after clip by name.
		waitFor(() -> libraryLines().equals(Arrays.asList("1", path(song) + ",clip,1,2", path(song) + ",copy,1,2")));
	}
	
	@Test
	public void libraryAndSaveWorkWhileNoLibraryIsLoaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Built directly because startMain waits for a loaded library, which this test expects not
		// to happen with storage unmounted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myITraxsButton).performClick();
		next(main, LibraryActivity.class);
		open(main, putSong("song.mp3", "Artist", "Title", mp3(10, false)), "Title");
		save(main, "clip");
		assertFalse(libraryFile().exists());
	}
}
