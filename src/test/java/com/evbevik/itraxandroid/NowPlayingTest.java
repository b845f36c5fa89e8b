package com.evbevik.itraxandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 9 and 10: playing the library's clips in turn, and editing one of them. */
public class NowPlayingTest extends AppDriver {
	
	private String song;
	private AudioPlayer player;
	
	/** Leaves the player as the user does, so that its timers stop with the test. */
	@After
	public void leave() throws Exception {
		player.onBackPressed();
		idle(200);
	}
	
	private AudioPlayer startNowPlaying(String... clips) throws Exception {
		song = path(putSong("song.mp3", "The Artist", "Title", mp3(10, false)));
		String[] lines = new String[clips.length];
		for(int i = 0; i < clips.length; i++)
			lines[i] = song + "," + clips[i];
		writeLibrary(lines);
		MainActivity main = startMain();
		main.findViewById(R.id.nowplayingbutton).performClick();
		player = next(main, AudioPlayer.class);
		waitFor(() -> text(player, R.id.nptitle).equals(clips[0].split(",")[0]));
		return player;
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
		
		player.findViewById(R.id.volume_button).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.volume_control).getVisibility());
		player.onBackPressed();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.volume_control).getVisibility());
		assertFalse(player.isFinishing());
		player.findViewById(R.id.returnbutton).performClick();
		assertTrue(player.isFinishing());
	}
	
	@Test
	public void editingAClipReplacesItAndRewritesTheLibrary() throws Exception {
		final AudioPlayer player = startNowPlaying("a clip,1,2", "b clip,0,1");
		player.findViewById(R.id.npeditbutton).performClick();
		final EditTrackActivity edit = next(player, EditTrackActivity.class);
		// the editor shows the clip's saved span, not the whole song
		waitFor(() -> "0:01 0:02 0:01".equals(text(edit, R.id.endTimeDisplay) + " " + text(edit, R.id.startTimeDisplay) + " " + text(edit, R.id.time)));
		
		edit.findViewById(R.id.playbutton).performClick();
		edit.findViewById(R.id.previewin).performClick();
		idle(0);
		assertTrue("a preview while playing plays", edit.track.isPlaying());
		assertTrue(edit.track.getCurrentPosition() >= 1000 && edit.track.getCurrentPosition() < 1100);
		
		step(edit, R.id.seeklstart);
		edit.findViewById(R.id.savebutton).performClick();
		assertTrue(edit.isFinishing());
		returnResult(player, 110, edit);
		waitFor(() -> libraryLines().equals(Arrays.asList("1", song + ",a clip,0,2", song + ",b clip,0,1")));
		waitForTitle(player, "a clip");
	}
}
