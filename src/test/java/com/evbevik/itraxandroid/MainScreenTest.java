/*
 * Drives the main screen once a song is open: its labels, dragging the RangeSeekBar, the hold
 * buttons, play and the previews. The selection is read as the start, end and length labels joined
 * by spaces. The player's position and playing state are checked against real time through idle
 * and waitFor.
 */
package com.evbevik.itraxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 1 to 5: start, open, select, play and preview, and the bounds they keep. */
public class MainScreenTest extends AppDriver {
	
	private MainActivity openSong() throws Exception {
		MainActivity main = startMain();
		// The file has 10 frames, but the song's length comes from durationMs: 3000 ms unless a
		// test changes it before calling this.
		Uri song = putSong("song.mp3", "The Artist", "The Title", mp3(10, false));
		open(main, song, "The Title");
		return main;
	}
	
	private static String selection(MainActivity main) {
		return text(main, R.id.startTimeDisplay) + " " + text(main, R.id.endTimeDisplay) + " " + text(main, R.id.time);
	}
	
	/** The player seeks on the main looper: at ms, or just after it once the clock moved. */
	private static void assertPosition(int ms, MainActivity main) throws Exception {
		idle(0);
		int position = main.track.getCurrentPosition();
		assertTrue("position " + position, position >= ms && position < ms + 100);
	}
	
	/** The player goes on for about ms of real time from the click, then stops by itself. */
	private static void assertPlaysFor(final MainActivity main, long ms) throws Exception {
		// The player must still be playing 300 ms before the expected end, and waitFor then
		// requires it to stop within five seconds.
		idle(ms - 300);
		assertTrue(main.track.isPlaying());
		waitFor(() -> !main.track.isPlaying());
	}
	
	@Test
	public void startShowsMainScreenWithSettingsInMenu() throws Exception {
		MainActivity main = startMain();
		assertNotNull(main.findViewById(R.id.openbutton));
		// Lets the options panel be prepared before its menu is read through the window's
		// internals.
		idle(0);
		// the menu that the window's options panel was prepared with
		Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}
	
	@Test
	public void openingASongShowsItsLabelsAndWholeSpan() throws Exception {
		MainActivity main = openSong();
		assertEquals("The Artist", text(main, R.id.trackArtist));
		assertEquals("0:03", text(main, R.id.trackDuration));
		assertEquals("0:00 0:03 0:03", selection(main));
	}
	
	@Test
	public void draggingTheThumbsMovesTheSelection() throws Exception {
		MainActivity main = openSong();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.slider_container);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) container.getChildAt(0);
		idle(50);
		int width = bar.getWidth();
		assertTrue(width > 0);
		long now = SystemClock.uptimeMillis();
		// the left thumb, dragged two thirds across: the start follows but stays before the end
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
		// Two thirds across, the value is about 2 of 3. The min thumb may take 2 because it stays
		// at most end − 1 = 2, giving a start of 0:02 and a length of 0:01.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 2 / 3f, 10, 0));
		assertEquals("0:02 0:03 0:01", selection(main));
		// At the far right the value is 3, which the same rule clamps back to 2, so the selection
		// does not change.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width, 10, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width, 10, 0));
		assertEquals("0:02 0:03 0:01", selection(main));
		// the right thumb is the nearer one at the right end
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width, 10, 0));
		// The down at the right end took the max thumb; released at 0, that thumb is held at start
		// + 1 = 3, so the end stays where it was.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
		assertEquals("0:02 0:03 0:01", selection(main));
	}
	
	@Test
	public void holdButtonsKeepTheSelectionInBounds() throws Exception {
		MainActivity main = openSong();
		hold(main.findViewById(R.id.seeklend), 800);
		assertEquals("end stops one second after the start", "0:00 0:01 0:01", selection(main));
		hold(main.findViewById(R.id.seekrstart), 300);
		assertEquals("start stays one second before the end", "0:00 0:01 0:01", selection(main));
		hold(main.findViewById(R.id.seekrend), 1000);
		assertEquals("end stops at the duration", "0:00 0:03 0:03", selection(main));
		hold(main.findViewById(R.id.seekrstart), 1000);
		// With the end at 0:03, the start climbs from 0:00 to 0:02 and stops one second short of
		// the end.
		assertEquals("0:02 0:03 0:01", selection(main));
		hold(main.findViewById(R.id.seeklstart), 1000);
		assertEquals("start stops at 0", "0:00 0:03 0:03", selection(main));
	}
	
	@Test
	public void playPlaysTheSelectionAndStopsAtItsEnd() throws Exception {
		final MainActivity main = openSong();
		// assertPlaysFor below expects about one second of play, which is the length of the
		// selection this hold leaves.
		hold(main.findViewById(R.id.seeklend), 300);
		main.findViewById(R.id.playbutton).performClick();
		assertTrue(main.track.isPlaying());
		assertPosition(0, main);
		assertEquals(R.drawable.c_pause_button, drawable(main.findViewById(R.id.playbutton).getBackground()));
		assertPlaysFor(main, 1000);
		waitFor(() -> drawable(main.findViewById(R.id.playbutton).getBackground()) == R.drawable.c_play_button);
		
		main.findViewById(R.id.playbutton).performClick();
		// The first click starts the selection again after it stopped by itself, and the second
		// pauses it.
		main.findViewById(R.id.playbutton).performClick();
		assertFalse("a second click pauses", main.track.isPlaying());
		assertEquals(R.drawable.c_play_button, drawable(main.findViewById(R.id.playbutton).getBackground()));
	}
	
	@Test
	public void previewsPlayTheFirstAndLastThreeSeconds() throws Exception {
		// Set before openSong so that the player reports a 4 s song.
		durationMs = 4000;
		MainActivity main = openSong();
		main.findViewById(R.id.previewout).performClick();
		assertTrue(main.track.isPlaying());
		// The last three seconds of a 4000 ms song start at 1000 ms.
		assertPosition(1000, main);
		main.findViewById(R.id.previewin).performClick();
		assertPosition(0, main);
		assertPlaysFor(main, 3000);
	}
	
	@Test
	public void previewOfAShortSelectionPlaysAllOfIt() throws Exception {
		MainActivity main = openSong();
		step(main, R.id.seekrstart);
		main.findViewById(R.id.previewout).performClick();
		// After one seekrstart step the selection is 1..3 s, shorter than three seconds. The out
		// preview therefore starts at the selection's start, 1000 ms, and plays all 2000 ms of it.
		assertPosition(1000, main);
		assertPlaysFor(main, 2000);
	}
}
