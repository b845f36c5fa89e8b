/*
 * Checks that export writes exactly the selected frames beside the source file, and writes nothing
 * for refused names or for a source the reader can't read. It also checks that getExtension looks
 * only at the last path segment. The first test drives the whole app through AppDriver, while the
 * others start ExportActivity directly with a Track extra.
 */
package com.evbevik.itraxandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 7: exporting the selection as a new file of its frames. */
public class ExportTest extends AppDriver {
	
	@Test
	public void exportWritesTheFramesOfTheSelection() throws Exception {
		byte[] bytes = mp3(115, true); // 3 s at 38.3 frames a second, after a 30-byte ID3v2 tag
		MainActivity main = startMain();
		Uri song = putSong("song.mp3", "Artist", "Title", bytes);
		open(main, song, "Title");
		// One step of seekrstart moves the start to 0:01 and one of seeklend brings the end to
		// 0:02, which leaves seconds 1 to 2 selected.
		step(main, R.id.seekrstart);
		step(main, R.id.seeklend);
		main.findViewById(R.id.exportbutton).performClick();
		final ExportActivity export = next(main, ExportActivity.class);
		((EditText) export.findViewById(R.id.editText)).setText("cut");
		export.findViewById(R.id.exportbutton).performClick();
		// The export ends by finishing its screen, so the main looper is run until then before the
		// new file is read.
		waitFor(() -> export.isFinishing());
		// seconds 1 to 2 at 115 / 3 frames a second: frames 38 to 75
		byte[] cut = Files.readAllBytes(new File(new File(path(song)).getParent(), "cut.mp3").toPath());
		// Second 1 falls at frame 115/3 ≈ 38.3 and second 2 at 76.7, taken as 38 and an exclusive
		// end of 76. Past the 30-byte tag that is bytes 15876 up to 31722: 38 frames of 417 bytes.
		assertArrayEquals(Arrays.copyOfRange(bytes, 30 + 38 * FRAME_BYTES, 30 + 76 * FRAME_BYTES), cut);
	}
	
	@Test
	public void exportRefusesInvalidNamesAndWritesNothing() throws Exception {
		Uri song = putSong("song.mp3", "Artist", "Title", mp3(10, false));
		File folder = new File(path(song)).getParentFile();
		Intent intent = new Intent().putExtra("track", new Track(path(song), path(song), 0, 1));
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		for(String name : new String[] {"", "a,b", "a/b"}) {
			((EditText) export.findViewById(R.id.editText)).setText(name);
			export.findViewById(R.id.exportbutton).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(name, alert.isShowing());
			alert.dismiss();
		}
		idle(200);
		assertFalse(export.isFinishing());
		// Only the song itself is in its folder, so no refused name produced a file.
		assertEquals(1, folder.list().length);
		
		// a source that the sound-file reader can't read closes the screen with nothing written
		File ogg = new File(folder, "song.ogg");
		Files.write(ogg.toPath(), mp3(10, false));
		final ExportActivity unreadable = Robolectric.buildActivity(ExportActivity.class, new Intent().putExtra("track", new Track(ogg.getPath(), "ogg", 0, 1))).setup().get();
		((EditText) unreadable.findViewById(R.id.editText)).setText("cut");
		unreadable.findViewById(R.id.exportbutton).performClick();
		waitFor(() -> unreadable.isFinishing());
		// The two entries are the song and the .ogg written above, so no export file was added.
		assertEquals(2, folder.list().length);
	}
	
	@Test
	public void extensionIgnoresADotInAFolderName() {
		assertEquals("", ExportActivity.getExtension("/sdcard/my.music/song"));
		assertEquals("mp3", ExportActivity.getExtension("/sdcard/my.music/song.mp3"));
	}
}
