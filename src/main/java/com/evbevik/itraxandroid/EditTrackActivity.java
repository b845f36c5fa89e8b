/*
 * Lets the user trim a saved track to a start and end second, preview that range, and save it.
 * onCreate wires the buttons, then a background thread loads the audio into the shared
 * MediaPlayer, restores the track's saved bounds, looks up its artist and loads the library.
 * startTime and endTime, in whole seconds, are the shared state. The hold-to-nudge buttons, the
 * range bar's listener and returned activity results all change them, and updateSlideBar and
 * updateSongLength push them back to the bar and labels. Playback and previews stop through a
 * PlayDelay scheduled on the shared timer, which is replaced after every cancel.
 */
package com.evbevik.itraxandroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EditTrackActivity extends Activity {
	
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * File path of the track being edited; it is given to MediaPlayer and its file name is the key
	 * for the media-store lookups.
	 */
	private String trackPath;
	private String name;
	private String mediaPath = "/sdcard/media/";
	/**
	 * Rebuilt by resetSeekBar whenever a track loads; its selected min and max mirror startTime
	 * and endTime.
	 */
	private RangeSeekBar<Integer> seekBar;
	private int status;
    /**
     * Shared by play and both previews for the PlayDelay that ends playback; a cancelled
     * java.util.Timer accepts no new tasks, so each cancel here is followed by a new Timer.
     */
    private Timer timer;
    private static final int START_DRAGGING = 0;
    private static final int STOP_DRAGGING = 1;
    private boolean loadedTrack = false;
	/**
	 * Milliseconds per second, converting the second-based bounds to MediaPlayer positions.
	 */
	final int SECOND = 1000;
	/**
	 * Bounds of the selection in whole seconds; when a track loads, endTime is set from the track
	 * duration, truncated.
	 */
	private int startTime = 0;
	private int endTime;
	/**
	 * The single player for this screen; loadNewTrack resets and refills it, and onDestroy
	 * releases it.
	 */
	MediaPlayer track;
	
	/**
	 * Stays null until the loader thread finds mounted storage, so the save path checks it first.
	 */
	Library library;
	/**
	 * Used as the library directory when no settings file exists yet.
	 */
	final String DEFAULT_DIRECTORY = Environment.getExternalStorageDirectory().getPath()+"/media/";
	/**
	 * Name of the private app file whose bytes hold the library directory path.
	 */
	final String settingsLocation = "defaultDir";
	
	int windowwidth;
	int windowheight;
	
	/**
	 * Wires the controls and starts the loader thread; the timer is created at the end of
	 * onCreate, before any button can be clicked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittrackactivity);
		ButtonListener bl = new ButtonListener();
		Button playbutton = (Button) findViewById(R.id.playbutton);
		playbutton.setOnClickListener(bl);
		
		
		
		ImageButton seeklbuttonstart = (ImageButton) findViewById(R.id.seeklstart);
		ImageButton seekrbuttonstart = (ImageButton) findViewById(R.id.seekrstart);
		ImageButton seeklbuttonend = (ImageButton) findViewById(R.id.seeklend);
		ImageButton seekrbuttonend = (ImageButton) findViewById(R.id.seekrend);
		
		// Hold-to-nudge controls: each of the four listeners pauses playback and moves one bound
		// by one second every 250 ms while pressed. Returning false leaves the event to the view's
		// own handling.
		seeklbuttonstart.setOnTouchListener(new View.OnTouchListener() {
			Timer scrollTimer;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
						// Each press starts a timer that repeats every 250 ms from now, so holding
						// the button moves the bound four seconds per real second until ACTION_UP
						// or ACTION_CANCEL cancels it.
						scrollTimer = new Timer();
				    	scrollTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if (track.isPlaying())
									track.pause();
								// startTime*SECOND >= 1 holds only when startTime is at least 1, so
								// the start never goes below zero.
								if( startTime*SECOND >= 1 ){
									startTime--;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										updateSlideBar();
									}
								});
							}
						}, 0, 250);
				    	break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_UP:
				    	scrollTimer.cancel();
				    	break;
				}

				return false;
			}
		});
		// Moves the start later only while it stays at least one second before the end; with end
		// 30, the start stops at 29.
		seekrbuttonstart.setOnTouchListener(new View.OnTouchListener() {
			Timer scrollTimer;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
						scrollTimer = new Timer();
				    	scrollTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if (track.isPlaying())
									track.pause();
								if( startTime + 1 < endTime ){
									startTime++;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										updateSlideBar();
									}
								});
							}
						}, 0, 250);
				    	break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_UP:
				    	scrollTimer.cancel();
				    	break;
				}

				return false;
				}
			});
		// Moves the end earlier, keeping it at least one second after the start.
		seeklbuttonend.setOnTouchListener(new View.OnTouchListener() {
			Timer scrollTimer;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
						scrollTimer = new Timer();
				    	scrollTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if (track.isPlaying())
									track.pause();
								if( endTime-1 > startTime ){
									endTime--;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										updateSlideBar();
									}
								});
							}
						}, 0, 250);
				    	break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_UP:
				    	scrollTimer.cancel();
				    	break;
				}

				return false;
				}
			});
		// Moves the end later while the next second still fits in the track: at a duration of
		// 125,400 ms, end 125 is allowed since 125,000 <= 125,400, but 126 is not.
		seekrbuttonend.setOnTouchListener(new View.OnTouchListener() {
			Timer scrollTimer;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
						scrollTimer = new Timer();
				    	scrollTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if (track.isPlaying())
									track.pause();
									
								if( (endTime+1)*SECOND <= track.getDuration() )
									endTime++;
								
								runOnUiThread(new Runnable() {
		
									@Override
									public void run() {
										updateSlideBar();
									}
								});
							}
						}, 0, 250);
				    	break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_UP:
				    	scrollTimer.cancel();
				    	break;
				}

				return false;
				}
			});

		Button previewbuttonin = (Button) findViewById(R.id.previewin);
		previewbuttonin.setOnClickListener(bl);
		Button previewbuttonout = (Button) findViewById(R.id.previewout);
		previewbuttonout.setOnClickListener(bl);
		Button savebutton = (Button) findViewById(R.id.savebutton);
		// Sends the current bounds back to the caller as a Track under result code 110 and closes
		// the screen.
		savebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Track ret = new Track(trackPath, name, startTime, endTime);
				Intent in = new Intent(getApplicationContext(), MainActivity.class);
				in.putExtra("track", ret);
				setResult(110, in);
				finish();
			}
		});
		track = new MediaPlayer();
		// The caller must supply the Track to edit under the extra "track"; its path is read here
		// and the rest on the loader thread.
		final Track edit = (Track) getIntent().getSerializableExtra("track");
		trackPath = edit.getTrackDir();
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Order matters: loadNewTrack resets the bounds to the whole track and builds a
				// new bar, and only then are the saved bounds and name applied over them.
				loadNewTrack(trackPath);
				resetSeekBar(startTime, endTime);
				startTime = edit.getStartTime();
				endTime = edit.getEndTime();
				name = edit.getTrackName();
				seekBar.setSelectedMinValue(startTime);
				seekBar.setSelectedMaxValue(endTime);
				updateSongLength();
				
				final String[] TRACK_COLUMNS = {
	                    MediaStore.Audio.Media.ARTIST,
	            };
				ContentResolver resolver = getBaseContext().getContentResolver();
				final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, MediaStore.Audio.Media.DISPLAY_NAME +"=?", new String[]{new File(trackPath).getName()}, null);
				// Only the first matching media row is used; lookup is by file name alone, so two
				// files with the same name give the first one's artist, and a file with no row none.
				final String artist = cursor.moveToNext() ? cursor.getString(0) : "";
				cursor.close();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((TextView)findViewById(R.id.trackArtist)).setText(artist);
						((TextView)findViewById(R.id.trackTitle)).setText(name);
		        		((TextView)findViewById(R.id.trackDuration)).setText(formatTime(track.getDuration()/SECOND));
					}
				});
				final String state = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(state)){ // if external storage exists
					String defaultDir = findDefaultDirectory();
					library = new Library(defaultDir); // load the library
				}
			}
		}).start();
		timer = new Timer();
	}
	
	/**
	 * Replaces the range bar with a new one spanning min..max seconds; drags write the bar's
	 * values straight into startTime and endTime. The view swap is posted to the UI thread because
	 * this also runs on the loader thread, and updateSlideBar then sets the selection to the
	 * current bounds.
	 */
	private void resetSeekBar(int min, int max){
		seekBar = new RangeSeekBar<Integer>(min, max, this);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            	startTime = minValue;
            	endTime = maxValue;
            	updateSongLength();
            }
        });
        updateSongLength();
        
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ViewGroup layout = (ViewGroup) findViewById(R.id.slider_container);
				layout.removeAllViews();
				layout.addView(seekBar);
			}
		});
		updateSlideBar();
		
	}
	
	/**
	 * Dispatches on the result code, not the request code: 102 reloads a track from a returned
	 * Track, 100 loads a picked song from scratch, and 101 saves the current bounds under a
	 * returned name.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data){
		switch(resultCode){
		case 102:
			boolean success = data.getBooleanExtra("success", false);
			if (success){
				Track t = (Track) data.getSerializableExtra("track");
				// Passes the current bounds, so the selection carries over to the reloaded track.
				loadNewTrack(t.getTrackDir(), startTime, endTime);
				updateSlideBar();
				loadedTrack = true;
			}
			break;
		case 100:
			HashMap<String,String> selectedTrack = (HashMap<String, String>) data.getSerializableExtra("selectedTrack");
			// The picker's map must hold the path under "songPath".
			trackPath = selectedTrack.get("songPath");
			loadNewTrack(trackPath);
			
			final String[] TRACK_COLUMNS = {
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE
            };
			ContentResolver resolver = getBaseContext().getContentResolver();
			final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, MediaStore.Audio.Media.DISPLAY_NAME+"=?", new String[]{new File(trackPath).getName()}, null);
			// Each matching row posts its own label update, so with several rows the last one is
			// what stays on screen.
			while (cursor.moveToNext()) 
            {
				final String artist = cursor.getString(0);
				final String title = cursor.getString(1);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((TextView)findViewById(R.id.trackArtist)).setText(artist);
			        	((TextView)findViewById(R.id.trackTitle)).setText(title);
			        	((TextView)findViewById(R.id.trackDuration)).setText(formatTime(track.getDuration()/SECOND));
					}
				});
            }
			cursor.close();
			loadedTrack = true;
			break;
		case 101: // save
			String trackName = data.getStringExtra("name");
			Track newTrack = new Track(trackPath, trackName, startTime, endTime);
			// no library is loaded while storage is not mounted or still loading, so nothing is saved
			if(library == null)
				break;
			library.add(newTrack);
			library.saveLibrary();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the stored library directory from private settings. On the first run the file is
	 * created with DEFAULT_DIRECTORY, and that directory is returned.
	 */
	private String findDefaultDirectory(){
		String directory = "";
		
		try {
			FileInputStream fis = openFileInput(settingsLocation);
			// Each byte read becomes one char of the stored path.
			int i = fis.read();
			StringBuffer sb = new StringBuffer("");
			while (i != -1){
				sb.append((char)i);
				i = fis.read();
			}
			directory = sb.toString();
			System.out.println("File should exist now");
			fis.close();	
		} catch(FileNotFoundException e){
			// Only a missing file takes this branch; writing the default here means later reads
			// find the file.
			createDefaultDirectory();
			directory = DEFAULT_DIRECTORY;
			System.out.println("Settings not found, creating file");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return directory;
	}
	
	/**
	 * Creates or overwrites the private settings file with DEFAULT_DIRECTORY; errors are printed,
	 * not rethrown.
	 */
	private void createDefaultDirectory(){
		try {
			FileOutputStream fos = openFileOutput(settingsLocation, MODE_PRIVATE);
			fos.write(DEFAULT_DIRECTORY.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Ends playback when the timer fires by pausing and rewinding to 0. Position 0 is at or before
	 * startTime*SECOND, so the next play seeks to the start of the selection.
	 */
	class PlayDelay extends TimerTask{

		@Override
		public void run() {
			track.pause();
			track.seekTo(0);
		}
		
	}
	
	
	
	/**
	 * Loads a file into the shared player and selects the whole track. reset comes first because
	 * MediaPlayer accepts setDataSource only in its idle state, and prepare blocks until the file
	 * is ready. Failures are printed, not rethrown, and the bounds are still reset from
	 * getDuration.
	 */
	private void loadNewTrack(String loc){
		try {
			track.reset();
			track.setDataSource(loc);
			track.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startTime = 0;
		// Truncates to whole seconds: 125,700 ms gives 125.
		endTime = track.getDuration()/SECOND;
		resetSeekBar(startTime, endTime);
	}
	
	
	/**
	 * Same load as the one-argument form, but keeps the given bounds instead of selecting the
	 * whole track.
	 */
	private void loadNewTrack(String loc, int start, int end){
		try {
			track.reset();
			track.setDataSource(loc);
			track.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startTime = start;
		endTime = end;
		resetSeekBar(startTime, endTime);
		
	}
	
	/**
	 * Pushes startTime and endTime onto the current bar, then refreshes the labels through
	 * updateSongLength.
	 */
	private void updateSlideBar(){
		seekBar.setSelectedMinValue(startTime);
		seekBar.setSelectedMaxValue(endTime);
		updateSongLength();
	}
	

	/**
	 * Shows the selection length, start and end as m:ss; the update is posted to the UI thread
	 * because timer and loader threads call this.
	 */
	private void updateSongLength(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				((TextView)findViewById(R.id.time)).setText(formatTime(endTime-startTime));
				((TextView)findViewById(R.id.startTimeDisplay)).setText(formatTime(startTime));
				((TextView)findViewById(R.id.endTimeDisplay)).setText(formatTime(endTime));
			}
			
		});
		
	}
	
	/**
	 * Formats whole seconds as minutes and two-digit seconds: 125 gives 2 and 5, padded to "2:05";
	 * minutes are not padded, so 600 gives "10:00".
	 */
	private String formatTime(int time){
		String minutes = Integer.toString(time/60);
		String seconds = Integer.toString(time%60);
		if (seconds.length() == 1)
			seconds = "0"+seconds;
    	return minutes + ":" + seconds;
	}
	
	/**
	 * Cancelling the timer drops any pending PlayDelay before the player is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		track.release();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * Shared click handler that dispatches on view id; play and both previews each end through a
	 * PlayDelay on the shared timer.
	 */
	private class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id){
			case R.id.nowplayingbutton:
				Intent intent = new Intent(getApplicationContext(), AudioPlayer.class);
				intent.putExtra("newtrack", false);
				startActivityForResult(intent, 104);
				break;
			case R.id.playbutton:
				// A position outside the selection, or exactly on a bound, restarts from the
				// start: with start 10 and position 5,000 ms, playback seeks to 10,000.
				if( (track.getCurrentPosition() >= endTime*SECOND || track.getCurrentPosition() <= startTime * SECOND))
	    			track.seekTo(startTime*SECOND);
				if (track.isPlaying()){
					track.pause();
					// Pausing drops the pending stop and replaces the timer, because a cancelled
					// Timer rejects new tasks.
					timer.cancel();
					timer =	new Timer();
				}else{
				    track.start();
				    // Stops at the selection's end: an end of 30 s at position 12,000 ms gives a
				    // delay of 18,000 ms.
				    timer.schedule(new PlayDelay(), endTime*SECOND-track.getCurrentPosition());
				}
				break;
			case R.id.previewin:
				if(track.isPlaying())
					track.pause();
				 timer.cancel();
	    		 timer = new Timer();
				 track.seekTo(startTime*SECOND);
 				 track.start();
				 // Plays at most the first three seconds of the selection; a 2 s selection gives
				 // 2,000 ms.
				 int previewLength = Math.min(3000, (endTime-startTime)*SECOND); 	
				 timer.schedule(new PlayDelay(), previewLength);
	    		 break;
			case R.id.previewout:
				if(track.isPlaying())
					track.pause();
	    		timer.cancel();
	    		timer = new Timer();

						 previewLength = Math.min(3000, (endTime-startTime)*SECOND);
	    				 // Starts previewLength before the end, so the preview runs up to the end
	    				 // bound: an end of 30 with a 3,000 ms preview seeks to 27,000.
	    				 track.seekTo(endTime*SECOND - previewLength);
						 track.start();
	    				 timer.schedule(new PlayDelay(), previewLength);
				
				break;
			case R.id.exportbutton:
						Intent i = new Intent(getApplicationContext(),ExportActivity.class);
						// Hands the current bounds to the export screen as a Track.
						i.putExtra("track", new Track(trackPath, name, startTime, endTime));
						startActivity(i);
						break;
			default:
				System.out.println("Define Button");
			}
			
		}
		
	}
}
