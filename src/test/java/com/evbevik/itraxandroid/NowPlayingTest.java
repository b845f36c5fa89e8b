package com.evbevik.itraxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 9 and 10: playing the library's clips in turn, and editing one of them. */
public class NowPlayingTest extends AppDriver {
	
	private String song;
	private AudioPlayer player;
	
	/** Leaves the player as the user does; the host then destroys it, which releases its player. */
	@After
	public void leave() throws Exception {
		player.onBackPressed();
		ReflectionHelpers.callInstanceMethod(player, "onDestroy");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp(player)).getState());
	}
	
	/** Opens now playing on library lines of dir,name,start,end; the first clip's name shows. */
	private AudioPlayer openNowPlaying(String... lines) throws Exception {
		writeLibrary(lines);
		MainActivity main = startMain();
		main.findViewById(R.id.nowplayingbutton).performClick();
		player = next(main, AudioPlayer.class);
		waitFor(() -> text(player, R.id.nptitle).equals(lines[0].split(",")[1]));
		return player;
	}
	
	/** Opens now playing on clips of name,start,end, all of one song. */
	private AudioPlayer startNowPlaying(String... clips) throws Exception {
		song = path(putSong("song.mp3", "The Artist", "Title", mp3(10, false)));
		String[] lines = new String[clips.length];
		for(int i = 0; i < clips.length; i++)
			lines[i] = song + "," + clips[i];
		return openNowPlaying(lines);
	}
	
	private static void waitForTitle(final AudioPlayer player, final String title) throws Exception {
		waitFor(() -> text(player, R.id.nptitle).equals(title) && mp(player).isPlaying());
	}
	
	private static MediaPlayer mp(AudioPlayer player) {
		return ReflectionHelpers.getField(player, "mp");
	}
	
	@Test
	public void nowPlayingPlaysTheClipsInTurnAndWraps() throws Exception {
		AudioPlayer player = startNowPlaying("a clip,0,1", "b clip,1,2");
		assertEquals("The Artist", text(player, R.id.npartist));
		waitFor(() -> drawable(((ImageView) player.findViewById(R.id.playback)).getDrawable()) == R.drawable.playbackpause);
		waitForTitle(player, "b clip");
		
		player.findViewById(R.id.npforwardbutton).performClick();
		waitForTitle(player, "a clip");
		player.findViewById(R.id.npbackbutton).performClick();
		waitForTitle(player, "b clip");
		
		// the position bar maps onto the clip: half way through 1..2 s is 1.5 s
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 2, true);
		idle(0);
		int position = mp(player).getCurrentPosition();
		assertTrue("position " + position, position >= 1500 && position < 1600);
		
		player.findViewById(R.id.npplaybutton).performClick();
		assertFalse(mp(player).isPlaying());
		assertEquals(R.drawable.playback, drawable(((ImageView) player.findViewById(R.id.playback)).getDrawable()));
		// a seek while paused stays paused on this clip
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 2, true);
		idle(1000);
		assertEquals("b clip", text(player, R.id.nptitle));
		assertFalse(mp(player).isPlaying());
		
		player.findViewById(R.id.npplaybutton).performClick();
		player.findViewById(R.id.volume_button).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.volume_control).getVisibility());
		player.onBackPressed();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.volume_control).getVisibility());
		assertFalse(player.isFinishing());
		player.findViewById(R.id.returnbutton).performClick();
		assertTrue(player.isFinishing());
		// nothing goes on to the next clip once the player is closed
		idle(1000);
		assertEquals("b clip", text(player, R.id.nptitle));
		assertFalse(mp(player).isPlaying());
	}
	
	@Test
	public void clipsWhoseFilesAreGoneOrNotScannedStillShow() throws Exception {
		// a file that is gone can't be read, and is no longer in the media store
		String gone = new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
		File unscanned = new File(Environment.getExternalStorageDirectory(), "unscanned.mp3");
		Files.write(unscanned.toPath(), mp3(10, false));
		AudioPlayer player = openNowPlaying(gone + ",a clip,0,1", unscanned + ",b clip,0,1");
		idle(1500);
		assertEquals("a clip", text(player, R.id.nptitle));
		assertFalse(mp(player).isPlaying());
		assertEquals(R.drawable.playback, drawable(((ImageView) player.findViewById(R.id.playback)).getDrawable()));
		player.findViewById(R.id.npforwardbutton).performClick();
		waitFor(() -> "b clip".equals(text(player, R.id.nptitle)));
		player.findViewById(R.id.npplaybutton).performClick();
		waitForTitle(player, "b clip");
		player.findViewById(R.id.npeditbutton).performClick();
		final EditTrackActivity edit = next(player, EditTrackActivity.class);
		waitFor(() -> edit.library != null);
	}
	
	@Test
	public void editingAClipReplacesItAndRewritesTheLibrary() throws Exception {
		durationMs = 4000;
		final AudioPlayer player = startNowPlaying("a clip,1,2", "b clip,0,1");
		player.findViewById(R.id.npeditbutton).performClick();
		final EditTrackActivity edit = next(player, EditTrackActivity.class);
		// the editor shows the clip's saved span, not the whole song
		waitFor(() -> "0:01 0:02 0:01".equals(text(edit, R.id.startTimeDisplay) + " " + text(edit, R.id.endTimeDisplay) + " " + text(edit, R.id.time)));
		
		edit.findViewById(R.id.playbutton).performClick();
		edit.findViewById(R.id.previewin).performClick();
		idle(0);
		assertTrue("a preview while playing plays", edit.track.isPlaying());
		assertTrue(edit.track.getCurrentPosition() >= 1000 && edit.track.getCurrentPosition() < 1100);
		
		step(edit, R.id.seekrend);
		// the player waits while the clip is edited: longer than the clip was left to play
		idle(2100);
		edit.findViewById(R.id.savebutton).performClick();
		assertTrue(edit.isFinishing());
		returnResult(player, 110, edit);
		ReflectionHelpers.callInstanceMethod(edit, "onDestroy");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(edit.track).getState());
		waitFor(() -> libraryLines().equals(Arrays.asList("1", song + ",a clip,1,3", song + ",b clip,0,1")));
		waitForTitle(player, "a clip");
	}
	
	@Test
	public void editingWhileShufflingKeepsTheEditInTheLibraryOrder() throws Exception {
		final AudioPlayer player = startNowPlaying("a clip,0,1", "b clip,0,1");
		player.findViewById(R.id.npshufflebutton).performClick();
		player.findViewById(R.id.npeditbutton).performClick();
		final EditTrackActivity edit = next(player, EditTrackActivity.class);
		waitFor(() -> edit.library != null);
		step(edit, R.id.seekrend);
		edit.findViewById(R.id.savebutton).performClick();
		returnResult(player, 110, edit);
		final String edited = text(edit, R.id.trackTitle);
		waitFor(() -> libraryLines().contains(song + "," + edited + ",0,2"));
		// the list that playing in order goes back to holds the edit, in the library's order
		ArrayList<Track> library = ReflectionHelpers.getField(player, "library");
		assertSame("the library that the other screens read", library, new Library().getLibrary());
		assertEquals("a clip", library.get(0).getTrackName());
		assertEquals(2, library.get(edited.equals("a clip") ? 0 : 1).getEndTime());
		waitForTitle(player, edited);
	}
}
