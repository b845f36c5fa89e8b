/*
 * Runs the main screen: the user picks an audio file or a saved library entry, sets a start and
 * end second on a range slider, previews or plays that span, then saves it to the Library or
 * exports it. One MediaPlayer and the shared fields startTime and endTime are read and written
 * from the UI thread, java.util.Timer threads and short worker threads, and view changes are
 * posted back through runOnUiThread. Playback stops at the end of the selection through a one-shot
 * PlayDelay scheduled on timer, which each play or preview cancels and replaces.
 */
package com.evbevik.itraxandroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/*
 
 Main Activity- Main screen of the app
 
 */


public class MainActivity extends Activity{
	
	
	int windowwidth;
	int windowheight;
	/**
	 * Filesystem path of the file chosen in the picker; saved and exported tracks use it as their
	 * directory.
	 */
	private String trackPath;
	MediaPlayer track;
	/**
	 * Gates play, preview, save and export; it is set only after a track has been prepared on a
	 * worker thread.
	 */
	private boolean loadedTrack = false;
	private RangeSeekBar<Integer> seekBar;
	/**
	 * Holds the one-shot PlayDelay that stops playback at the end of the selection; a cancelled
	 * java.util.Timer cannot schedule again, so callers replace it each time.
	 */
	private Timer timer;
	final int SECOND = 1000;
	/**
	 * Selection endpoints in whole seconds; MediaPlayer works in milliseconds, hence the conversions by
	 * SECOND throughout.
	 */
	private int endTime;
	private int startTime = 0;
	final String DEFAULT_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/media/";
	final String settingsLocation = "defaultDir";
	String defaultDir;
	Library library;
	
	/**
	 * Wires every control, creates the player and loads the library off the main thread; the
	 * slider starts with a 0..1 placeholder range until a track is loaded.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        

        ButtonListener listener = new ButtonListener();
        Button playbutton = (Button) findViewById(R.id.playbutton);
		playbutton.setOnClickListener(listener);
		
		ImageButton seeklbuttonstart = (ImageButton) findViewById(R.id.seeklstart);
		ImageButton seekrbuttonstart = (ImageButton) findViewById(R.id.seekrstart);
		ImageButton seeklbuttonend = (ImageButton) findViewById(R.id.seeklend);
		ImageButton seekrbuttonend = (ImageButton) findViewById(R.id.seekrend);
		
		//holding down these buttons changes the endpoints
		seeklbuttonstart.setOnTouchListener(new View.OnTouchListener() {
			
			Timer scrollTimer;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				  // While the button is held, a timer fires every 250 ms, the first time at once;
				  // each tick pauses playback, moves the start back one second and refreshes the
				  // slider on the UI thread. Releasing the button, or a cancelled gesture, cancels
				  // the timer. Returning false leaves the event unconsumed.
				  switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	scrollTimer = new Timer();
		            	scrollTimer.schedule(new TimerTask(){ 
		        		   public void run(){ 
		        			   if(track.isPlaying()){
		        				   track.pause(); 
		        				   runOnUiThread(new Runnable(){
		        					   public void run(){
		        						   Button pb = (Button) findViewById(R.id.playbutton);
		        						   pb.setBackgroundResource(R.drawable.c_play_button);
		        					   }
		        				   });
		        			   }
		        			   // For a non-negative startTime this holds exactly when startTime is
		        			   // at least 1, so the start stops at 0.
		        			   if(startTime*SECOND>= 1){
		        				   startTime--;
		        			   }
		        		   runOnUiThread(new Runnable(){
		        			   @Override
		        			   public void run(){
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

		// Same hold-to-repeat scheme, moving the start forward; the check keeps it at least one
		// second before the end, so a start of 9 with an end of 10 stays at 9.
		seekrbuttonstart.setOnTouchListener(new View.OnTouchListener() {
			
			Timer scrollTimer;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				  switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	scrollTimer = new Timer();
		            	scrollTimer.schedule(new TimerTask(){ 
		        		   public void run(){ 
		        			   if(track.isPlaying()){
		        				   track.pause(); 
		        				   runOnUiThread(new Runnable(){
		        					   public void run(){
		        						   Button pb = (Button) findViewById(R.id.playbutton);
		        						   pb.setBackgroundResource(R.drawable.c_play_button);
		        					   }
		        				   });
		        			   }
		        			   if(startTime + 1 < endTime){
		        				   startTime++;
		        			   }
		        		   runOnUiThread(new Runnable(){
		        			   @Override
		        			   public void run(){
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
		
		// Moves the end back while keeping it at least one second after the start; with a start of
		// 5 the end stops at 6.
		seeklbuttonend.setOnTouchListener(new View.OnTouchListener() {
			
			Timer scrollTimer;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				  switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	scrollTimer = new Timer();
		            	scrollTimer.schedule(new TimerTask(){ 
		        		   public void run(){ 
		        			   if(track.isPlaying()){
		        				   track.pause(); 
		        				   runOnUiThread(new Runnable(){
		        					   public void run(){
		        						   Button pb = (Button) findViewById(R.id.playbutton);
		        						   pb.setBackgroundResource(R.drawable.c_play_button);
		        					   }
		        				   });
		        			   }
		        			   if(endTime - 1 > startTime){
		        				   endTime--;
		        			   }
		        		   runOnUiThread(new Runnable(){
		        			   @Override
		        			   public void run(){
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

		seekrbuttonend.setOnTouchListener(new View.OnTouchListener() {
			
			Timer scrollTimer;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				  switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	scrollTimer = new Timer();
		            	scrollTimer.schedule(new TimerTask(){ 
		        		   public void run(){ 
		        			   if(track.isPlaying()){
		        				   track.pause(); 
		        				   runOnUiThread(new Runnable(){
		        					   public void run(){
		        						   Button pb = (Button) findViewById(R.id.playbutton);
		        						   pb.setBackgroundResource(R.drawable.c_play_button);
		        					   }
		        				   });
		        			   }
		        			   // Moves the end forward only while the new end, in milliseconds,
		        			   // fits within the duration: for a 125400 ms track the end stops at
		        			   // 125, because 126000 exceeds it.
		        			   if((endTime + 1)*SECOND<= track.getDuration()){
		        				   endTime++;
		        			   }
		        		   runOnUiThread(new Runnable(){
		        			   @Override
		        			   public void run(){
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
        
        Button previewin = (Button) findViewById(R.id.previewin);
		previewin.setOnClickListener(listener);
		
		Button previewout = (Button) findViewById(R.id.previewout);
		previewout.setOnClickListener(listener);
		
		Button exportbutton = (Button) findViewById(R.id.exportbutton);
		exportbutton.setOnClickListener(listener);
		
		ImageButton nowPlayingButton = (ImageButton) findViewById(R.id.nowplayingbutton);
		nowPlayingButton.setOnClickListener(listener);
		
		Button savebutton = (Button) findViewById(R.id.savebutton);
		savebutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Ignored until a track is loaded; SaveActivity's reply arrives as request 101.
				if(loadedTrack){
					Intent i = new Intent(getApplicationContext(), SaveActivity.class);
					startActivityForResult(i, 101);
				}
				
			}
		});
		
		ImageButton openbutton = (ImageButton) findViewById(R.id.openbutton);
		openbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Lets the user pick any audio item through a chooser; the content URI comes back
				// as request 11.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*"); 
				Intent target = Intent.createChooser(intent, "Select soundfile");
				startActivityForResult(target, 11);
			}
		});
		//SETTINGS BUTTON
		ImageButton settingsButton = (ImageButton) findViewById(R.id.SettingsButton);
        settingsButton.setOnClickListener(listener);
		
        ImageButton myTraxsButton = (ImageButton) findViewById(R.id.myITraxsButton);
        myTraxsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent i = new Intent(getApplicationContext(), LibraryActivity.class);
				// Passes LibraryActivity the list owned by the Library that the background thread
				// below builds, once built; a chosen entry returns as request 102.
				if(library != null)
					i.putExtra("library", library.getLibrary());
				startActivityForResult(i, 102);

			}
		});
        
        track = new MediaPlayer();
        //only creates default directory once
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        	
        	// The settings file and the library file are read off the main thread; defaultDir and
        	// library are assigned only when this thread finishes.
        	new Thread(new Runnable(){
				@Override
				public void run(){
					defaultDir = findDefaultDirectory();
					library = new Library(defaultDir);
				}
			}).start();
        }
        
        resetSeekBar(0,1);
        
        timer = new Timer(); 
	    
	 }
	
	//resets slidebar to start end values
	private void resetSeekBar(int start, int end){
		// The slider's absolute range is start..end, so after a library entry is loaded its saved
		// span becomes the slider's limits. The listener copies every drag into startTime and
		// endTime. The view swap is posted to the UI thread because loadNewTrack calls this method
		// from worker threads.
		seekBar = new RangeSeekBar<Integer>(start, end, this);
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
			public void run(){
				ViewGroup layout = (ViewGroup) findViewById(R.id.slider_container);
				layout.removeAllViews();
				layout.addView(seekBar);
			}
		});
		updateSlideBar();
	}
	
	/**
	 * Resolves a content URI to a file path by reading the DATA column of the first row the query
	 * returns.
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	//handles acquiring content from other activities
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 101 from SaveActivity, 102 from LibraryActivity and 11 from the audio
		// chooser; any other code does nothing.
		switch (requestCode) {
			//gets save responses
			case 101:
				if (resultCode == RESULT_OK) {
		    		String name= data.getStringExtra("name");
		    		System.out.println(name);
		    		// The new entry records the selection as it stands when the result arrives,
		    		// paired with trackPath, the file last loaded from the picker or the library.
		    		Track newTrack = new Track(trackPath, name, startTime, endTime);
		    		// no library is loaded while storage is not mounted, so nothing is saved
		    		if(library == null)
		    			break;
		    		library.add(newTrack);
		    		// saveLibrary sorts the list and rewrites the whole file, so it runs on a
		    		// worker thread.
		    		new Thread(new Runnable(){
						public void run(){
							library.saveLibrary();
						}
					}).start();
				}
				break;
			case 102:
				if (resultCode == RESULT_OK) {
		    		if(data.getBooleanExtra("success", false)){
		    			// The entry's saved endpoints replace the current selection; prepare
		    			// blocks, so loading runs on a worker thread.
		    			final Track t = (Track) data.getSerializableExtra("track");
		    			trackPath = t.getTrackDir();
		    			new Thread(new Runnable(){
							public void run(){
								loadNewTrack(t.getTrackDir(), t.getStartTime(), t.getEndTime());
				    			updateSlideBar();
				    			loadedTrack = true;
							}
						}).start();  
		    		}
				}
				break;
		    case 11:
		    	if (resultCode == RESULT_OK) {
		    		System.out.println("EXTRAS: ");
		    		// The path is resolved on the main thread before the worker starts, because
		    		// the worker reads trackPath.
		    		trackPath = getRealPathFromURI(data.getData());
		    		new Thread(new Runnable(){
						public void run(){
							System.out.println("BLAH");
							loadNewTrack(trackPath);
							String[] TRACK_COLUMNS ={
							MediaStore.Audio.AudioColumns.ARTIST,
							MediaStore.Audio.AudioColumns.TITLE
									};
							
							// Looks up artist and title by matching the file name against
							// DISPLAY_NAME. Every matching row rewrites the three labels, so the
							// last match wins, and no match leaves the labels unchanged.
							String selection = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
							String[] selectionArgs = {(new File(trackPath)).getName()};
							
							ContentResolver contentResolver = getBaseContext().getContentResolver();
						    Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, selection, selectionArgs, null);
						    while (cursor.moveToNext()) {
						    	final String artist = cursor.getString(0);
						        final String title = cursor.getString(1);
						        runOnUiThread(new Runnable(){
						        	public void run(){
						        		((TextView) findViewById(R.id.trackArtist)).setText(artist);
						        		((TextView) findViewById(R.id.trackTitle)).setText(title);
						        		((TextView) findViewById(R.id.trackDuration)).setText(formatTime(track.getDuration()/SECOND));
						        	}
								});
						    }
						    cursor.close();
		    			loadedTrack = true;
						}
					}).start(); 
		    	}
		}
		
	}
	
	/**
	 * Reads the settings file one byte at a time and casts each byte to a char, so the stored path
	 * is treated as single-byte text. If the file is missing, it is created with
	 * DEFAULT_DIRECTORY, and that directory is returned.
	 */
	private String findDefaultDirectory(){
		String directory = "";
		try {
			FileInputStream input = openFileInput(settingsLocation);
			int c = input.read();
			StringBuffer buff = new StringBuffer("");
			while(c!=-1){
				buff.append((char)c);
				c = input.read();
			}
			directory = buff.toString();
			System.out.println("File should exist now");
			input.close();
		} catch (FileNotFoundException e) {
			createDefaultDirectory();
			directory = DEFAULT_DIRECTORY;
			System.out.println("Settings not found, creating file");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return directory;

	}

	private void createDefaultDirectory(){
        new File(DEFAULT_DIRECTORY).mkdirs();
        FileOutputStream output;
		try {
			// MODE_PRIVATE replaces any existing settings file with the default path.
			output = openFileOutput(settingsLocation, Context.MODE_PRIVATE);
			output.write(DEFAULT_DIRECTORY.getBytes());
			output.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        
	}
	
	
	//loads a track and returns path given a file location
		@SuppressWarnings("deprecation")
		private void loadNewTrack(Uri loc) {
			//gets file path
			String[] proj = { MediaStore.Images.Media.DATA };
		    // Resolves the URI through the DATA column the same way getRealPathFromURI does, then
		    // loads from that path.
		    Cursor cursor = managedQuery(loc, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    //loads track from filepath
		    loadNewTrack(cursor.getString(column_index));
		}
		
		//loads a track from a file path
		private void loadNewTrack(String loc) {
			//sets up track
	        try {
	        	// reset returns the player to its idle state, which setDataSource needs after an
	        	// earlier load. prepare is synchronous, so callers run this method off the main
	        	// thread. Failures are only printed, and the slider is still reset.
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

	        //updates slidebar
	        startTime = 0;
	        // The default selection is the whole track, truncated to whole seconds: 125400 ms
	        // gives 0..125.
	        endTime = track.getDuration()/SECOND;
			resetSeekBar(startTime, endTime);

		}
		
		//load tracks from library
		private void loadNewTrack(String loc, int start, int end) {
			//sets up track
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

	        //updates slidebar
	        startTime = start;
	        endTime = end;
			resetSeekBar(startTime, endTime);

		}
	
	//updates slidebar according to current track
	private void updateSlideBar(){
		//updates seekbar to the selected range
		seekBar.setSelectedMinValue(startTime);
		seekBar.setSelectedMaxValue(endTime);
		updateSongLength();
	}
	//update displayed song length
	private void updateSongLength(){
		// Labels are set on the UI thread so this method can be called from worker and timer
		// threads; the time label shows the length of the selection.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				((TextView) findViewById(R.id.time)).setText(formatTime(endTime-startTime));
				((TextView) findViewById(R.id.startTimeDisplay)).setText(formatTime(startTime));
				((TextView) findViewById(R.id.endTimeDisplay)).setText(formatTime(endTime));
			}
		});
	}
	
	//formats seconds as minutes:seconds
	private String formatTime(int time){
		// Minutes are not capped and seconds are zero-padded: 125 gives 2:05 and 600 gives 10:00.
		String minutes = Integer.toString(time/60);
    	String seconds = Integer.toString(time%60);
    	if(seconds.length() == 1)
    		seconds = "0" + seconds;
    	return minutes+":"+seconds;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    
    //Class that is an internal (inner) class which handles button presses
	private class ButtonListener implements View.OnClickListener{
		
		//Constructor
		public ButtonListener(){			
		}
		
		//Method needed for implements OnClickListener, it fires on each onClick
		public void onClick (View v){
			
			//Check which button was pressed
			int id = v.getId();
			// Dispatches on the clicked view's id; play and preview do nothing until a track is
			// loaded.
			switch (id){
			
				case (R.id.playbutton):
				{
					if(loadedTrack){
						if(track.isPlaying()){
							// Pausing also cancels the stop timer, so the paused track is not
							// rewound to 0 later.
							track.pause();
							Button pb = (Button) findViewById(R.id.playbutton);
							pb.setBackgroundResource(R.drawable.c_play_button);
							timer.cancel();
						}
						else{
							// Starts at startTime and schedules PlayDelay for the length of the
							// selection, measured from startTime rather than from a position the
							// seek may not yet have reached: a start of 30 and an end of 45 give a
							// delay of 15000 ms. The old timer is cancelled first so an earlier stop
							// cannot cut this run short.
							try{
								track.seekTo(startTime *SECOND);
								timer.cancel();
								timer = new Timer();
								track.start();
								Button pb = (Button) findViewById(R.id.playbutton);
								pb.setBackgroundResource(R.drawable.c_pause_button);
								timer.schedule(new PlayDelay(), (endTime - startTime) * SECOND);
							}
							catch (IllegalArgumentException e){
								
							}
						}
					}
					break;
				}
				
				case (R.id.previewin):
				{
					if(loadedTrack){
						try{
							if(track.isPlaying()){
								track.pause();
								Button pb = (Button) findViewById(R.id.playbutton);
								pb.setBackgroundResource(R.drawable.c_play_button);
							}
							timer.cancel();
							timer = new Timer();
							track.seekTo(startTime *SECOND);
							track.start();
							// Plays the first three seconds of the selection, or all of it if it
							// is shorter: a selection of 30..32 gives 2000 ms.
							int length = Math.min(3000, (endTime - startTime) * SECOND);
							timer.schedule(new PlayDelay(), length);
						}
						catch(IllegalStateException e){
						
						}
					}
					break;
				}
				
				case (R.id.previewout):
				{
					if(loadedTrack){
						try{
							if(track.isPlaying()){
								track.pause();
								Button pb = (Button) findViewById(R.id.playbutton);
								pb.setBackgroundResource(R.drawable.c_play_button);
							}
							timer.cancel();
							timer = new Timer();
							int length = Math.min(3000, (endTime - startTime) * SECOND);
							// Plays the last three seconds up to the end: an end of 45 seeks to
							// 42000 ms and stops 3000 ms later.
							track.seekTo(endTime * SECOND - length);
							track.start();
							timer.schedule(new PlayDelay(), length);
						}
						catch(IllegalStateException e){
						
						}
					}
					break;
				}
				case(R.id.exportbutton):
				{
					if(loadedTrack){
						Intent i = new Intent(getApplicationContext(), ExportActivity.class);
						i.putExtra("track", new Track(trackPath, trackPath, startTime,endTime));
						startActivity(i);
					}
					break;
				}
				case (R.id.nowplayingbutton):
				{
					Intent i = new Intent(getApplicationContext(), AudioPlayer.class);
					i.putExtra("newtrack",false);
					startActivityForResult(i, 104);
					break;
				}
				
				case (R.id.SettingsButton):
				{
					Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
					startActivity(settings);
					break;
				}
				default: 
				{
					System.out.println("Define Button");
					break;
				}
			
			}
			
		}
		
	}

	/**
	 * Runs on timer's thread when the selection ends: it pauses, restores the play icon on the UI
	 * thread and rewinds to 0; the next play seeks to startTime anyway.
	 */
	class PlayDelay extends TimerTask{
		   public void run(){
			   track.pause();
			   runOnUiThread(new Runnable(){
				 public void run(){
					 Button pb = (Button) findViewById(R.id.playbutton);
					 pb.setBackgroundResource(R.drawable.c_play_button);
				 }
			   });
			   track.seekTo(0);
			
		   } 
		}
}
