package com.evbevik.itraxandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device's part and the user's hands for the tests: songs of real MP3 frames put on the
 * media store, MainActivity started from the manifest, clicks, holds and the other activities'
 * results fed back as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	
	static final int FRAME_BYTES = 417; // MPEG-1 Layer III, 128 kbit/s, 44100 Hz, no padding
	/** The duration that Robolectric's MediaPlayer gives every source. */
	int durationMs = 3000;
	
	@Before
	public void mountDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		// a call in a state that does not allow it fails as on a device, instead of going through
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}
	
	/** An MP3 of silent frames; each frame's last byte is its index, so spans can be told apart. */
	static byte[] mp3(int frames, boolean id3) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(id3)
			out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20, 'T', 'I', 'T', '2', 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 30);
		for(int i = 0; i < frames; i++) {
			byte[] frame = new byte[FRAME_BYTES];
			frame[0] = (byte) 0xff;
			frame[1] = (byte) 0xfb;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0xc4;
			frame[FRAME_BYTES - 1] = (byte) i;
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}
	
	/** Puts a song on the device as the device would; returns its content URI. */
	static Uri putSong(String name, String artist, String title, byte[] bytes) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ALBUM_ID, 1);
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = resolver.openOutputStream(uri);
		out.write(bytes);
		out.close();
		ContentValues rename = new ContentValues();
		rename.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(path(uri)).getName());
		resolver.update(uri, rename, null, null);
		return uri;
	}
	
	static String path(Uri uri) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}
	
	static File libraryFile() {
		return new File(Environment.getExternalStorageDirectory(), "media/" + Library.LIBRARY_FILE_NAME);
	}
	
	/** The library file's lines; none before a save has written it. */
	static List<String> libraryLines() throws Exception {
		try {
			return Files.readAllLines(libraryFile().toPath());
		} catch(NoSuchFileException e) {
			return new ArrayList<String>();
		}
	}
	
	static void writeLibrary(String... lines) throws Exception {
		libraryFile().getParentFile().mkdirs();
		Files.write(libraryFile().toPath(), ("1\n" + String.join("\n", lines) + "\n").getBytes());
	}
	
	/** Starts the manifest's launcher activity and waits for its library to load. */
	static MainActivity startMain() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final MainActivity main = (MainActivity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		waitFor(() -> main.library != null);
		return main;
	}
	
	/** Opens a song through the chooser, as the user picks it there. */
	static void open(final MainActivity main, Uri song, final String title) throws Exception {
		main.findViewById(R.id.openbutton).performClick();
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(chooser.intent.getAction().equals(Intent.ACTION_CHOOSER) && chooser.requestCode == 11);
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(song));
		waitFor(() -> title.equals(text(main, R.id.trackTitle)));
	}
	
	/** Starts the activity that activity started last, with its intent. */
	static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		assertTrue(type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
	}
	
	/** Feeds the result that from set back to the activity that started it. */
	static void returnResult(Activity to, int requestCode, Activity from) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
	
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	static int drawable(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}
	
	static void touch(View button, int action) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}
	
	/** Holds a button down for ms of real time. */
	static void hold(View button, long ms) throws Exception {
		touch(button, MotionEvent.ACTION_DOWN);
		idle(ms);
		touch(button, MotionEvent.ACTION_UP);
		idle(50);
	}
	
	/**
	 * Holds a hold button down just until the selection's length changes: one step. The gesture
	 * ends cancelled, as when a parent view takes it over, which must end the hold as a release does.
	 */
	static void step(final Activity activity, int id) throws Exception {
		final String length = text(activity, R.id.time);
		touch(activity.findViewById(id), MotionEvent.ACTION_DOWN);
		waitFor(() -> !length.equals(text(activity, R.id.time)));
		touch(activity.findViewById(id), MotionEvent.ACTION_CANCEL);
	}
	
	/** Lets ms of real time pass while the main looper runs what the other threads post. */
	static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while(System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Runs what the other threads post as soon as they post it, as a device's main thread does. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while(!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
