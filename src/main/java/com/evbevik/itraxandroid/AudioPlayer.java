package com.evbevik.itraxandroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends Activity {
	//to be passed into thread
	private Track t;	
/**
 * Constant for playback on start; the start thread in onCreate plays regardless.
 */
private final boolean PLAY_ON_START = true;
	private MediaPlayer mp;
	private Timer timer;
	private Timer sbtimer;
	//false while mp holds no playable track, so that it is not started
	private boolean loadedTrack = false;
	private ArrayList<Track> library;
	private ArrayList<Track> libraryShuffle;
	private ArrayList<Track> playingPlaylist;
	boolean shuffling = false;
	//current track in playingPlaylist
	private int currentTrack;	
	private int startTime;
	private int endTime;
	
	private TextView titleView;
	private TextView albumView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.now_playing_activity);
		
		timer = new Timer();
		
		Intent in = getIntent();
		// Index into playingPlaylist chosen by the caller; defaults to the first track.
		currentTrack = in.getIntExtra("track", 0);
		
		library = new Library().getLibrary();
		// Both names refer to the same list at first, so edits through playingPlaylist also change
		// library.
		playingPlaylist = library; //play in same order initially
		// A separate list object so shuffling never reorders library itself.
		libraryShuffle = (ArrayList<Track>) library.clone(); //copy used for shuffling

		// t is the field read by the loader threads; it must be set before each thread starts.
		t = playingPlaylist.get(currentTrack);
		mp = new MediaPlayer();

		titleView = (TextView) findViewById(R.id.nptitle);
		albumView = (TextView) findViewById(R.id.npartist);
		
		//thread for loading track and playing it on first start
		new Thread(
            new Runnable() {
                public void run() {
                	loadNewTrack(t);
                	playTrack();
                }
            }).start();
		
		//set up button listener
		View.OnClickListener buttonlistener = new ButtonListener();
		
		Button playbutton = (Button) findViewById(R.id.npplaybutton);
		playbutton.setOnClickListener(buttonlistener);
		Button backbutton = (Button) findViewById(R.id.npbackbutton);
		backbutton.setOnClickListener(buttonlistener);
		Button forwardbutton = (Button) findViewById(R.id.npforwardbutton);
		forwardbutton.setOnClickListener(buttonlistener);
		ImageButton shufflebutton = (ImageButton) findViewById(R.id.npshufflebutton);
		shufflebutton.setOnClickListener(buttonlistener);
		ImageButton returnbutton = (ImageButton) findViewById(R.id.returnbutton);
		returnbutton.setOnClickListener(buttonlistener);
		ImageButton editbutton = (ImageButton) findViewById(R.id.npeditbutton);
		editbutton.setOnClickListener(buttonlistener);
		
		//volume control
		ImageButton volumebutton = (ImageButton) findViewById(R.id.volume_button);
		volumebutton.setOnClickListener(buttonlistener);
		
		RelativeLayout volumecontrol = (RelativeLayout) findViewById(R.id.volume_control);
		volumecontrol.setOnClickListener(buttonlistener);
		
		final SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
		sbtimer = new Timer();
		
		final TextView timePlaying = (TextView) findViewById(R.id.timePlaying);
		final TextView timeToGo = (TextView) findViewById(R.id.timeToGo);
		
		sbtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Positions are mapped as seconds relative to the clip: mp position in ms is
				// divided by 1000, startTime subtracted, then scaled to the bar. Example: clip
				// 30..90 s, player at 60000 ms, max 100 gives (60-30)/(90-30)*100 = 50.
				double weightedPosition = (((double)mp.getCurrentPosition()/1000) - startTime) / 
						(endTime-(double) startTime) * sb.getMax();
				// The bar and labels only move while playing, so a paused track keeps its last
				// shown position.
				if(mp.isPlaying()) {
					sb.setProgress((int)weightedPosition);	
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
							timePlaying.setText(formatTime((mp.getCurrentPosition()/1000)-startTime));
							timeToGo.setText("-" + formatTime((endTime - (mp.getCurrentPosition()/1000))));
				        }
				    });
				}
			}
		}, 0, 500);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        SeekBar volControl = (SeekBar) findViewById(R.id.volbar);
        volControl.setMax(maxVolume);
        volControl.setProgress(curVolume);      
        volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	@Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {                	
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

		//seek bar
		setUpSeekBar();
	}
	
	private void setUpSeekBar() {

		final SeekBar songseek = (SeekBar) findViewById(R.id.seekBar);
		songseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int position,
					boolean user) {
				// only update if the change was user triggered
				// MAP SEEKBAR TO MUSIC DURATION MILLISECONDS
				if(user) {
					// Inverse of the timer mapping: bar fraction times clip length plus startTime,
					// converted to ms. Example: position 50 of 100 on clip 30..90 s gives
					// (0.5*60+30)*1000 = 60000 ms.
					final double pos = (((double) position / (double) seekBar.getMax()) * 
							(endTime-startTime) + startTime) * 1000;//pos in milliseconds
					//below needs to run on UI thread
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
							mp.seekTo((int)pos);
							// The pending end-of-clip task was scheduled from the old position, so
							// it is cancelled and a new Timer made, since a cancelled Timer cannot
							// take new tasks.
							timer.cancel();
							timer = new Timer();
							// Delay is the ms left until the clip end, so the next track starts
							// exactly at endTime rather than at the file's end; a paused track
							// gets its delay when play is pressed.
							if(mp.isPlaying())
								timer.schedule(new PlayDelay(), endTime * 1000 - mp.getCurrentPosition());
				        }
				    });

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});
	}

	private void loadNewTrack(final Track tr) {
	    //LOAD Music
	    //Track has parameters that point toward a directory and file name on media card
		try {
			loadedTrack = false;
			//if mp is already playing a file, mp.reset() needs to be called first
			mp.reset();
			mp.setDataSource(tr.getTrackDir());
			mp.prepare ();
			loadedTrack = true;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This selects the metadata we want to retrieve
	    	     final String[] TRACK_COLUMNS = {
	    	         MediaStore.Audio.Media.ARTIST,
	    	         MediaStore.Audio.Media.ALBUM_ID,
	    	     }; 
	    	     ContentResolver resolver = getBaseContext().getContentResolver();
	    	     // Tracks are matched to the media store by file name only, the last part of the
	    	     // track path.
	    	     final Cursor cursor = resolver.query(
	    	         MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	    	         TRACK_COLUMNS,
	    	         MediaStore.Audio.Media.DISPLAY_NAME + "=?",
	    	         new String[] { new File(tr.getTrackDir()).getName() },
	    	         null
	    	     );
	    	     // The values read below come from the first matching row; a file with no row has no
	    	     // artist and shows the default artwork.
	    	     final boolean found = cursor != null && cursor.moveToNext();
	    	     final String artist = found ? cursor.getString(0) : "";
				runOnUiThread(new Runnable() {
					public void run() {

	    	     ((TextView) findViewById(R.id.nptitle)).setText(tr.getTrackName());
	    	     ((TextView) findViewById(R.id.npartist)).setText(artist);
					}
				});
	    	     
				 final int album_id = found ? cursor.getInt(1) : -1;
				 if(cursor != null)
					 cursor.close();
				    
				    // Album art for the album id is appended to this content URI; a missing image
				    // raises FileNotFoundException and the default artwork is shown.
				    final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
				    Uri u = ContentUris.withAppendedId(sArtworkUri, album_id);
				    
				    ContentResolver res = getContentResolver();
				    InputStream in;
				    final ImageView art = (ImageView) findViewById(R.id.art);	    
				    try {
				    	in = res.openInputStream(u);
				    	Bitmap artwork = BitmapFactory.decodeStream(in);
				    	in.close();
				    	// 120 represents the height of the default artwork in DIP
				    	final float pix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				    			120, getResources().getDisplayMetrics());
				    	final int THUMBNAIL_HEIGHT = (int) pix;
				    	final int THUMBNAIL_WIDTH = (int) pix;
				    	Float width = new Float(artwork.getWidth());
				    	Float height = new Float(artwork.getHeight());
				    	Float ratio = width/height;
				    	final Bitmap scaledArtwork = Bitmap.createScaledBitmap(artwork, 
				    			(int)(THUMBNAIL_HEIGHT * ratio), THUMBNAIL_HEIGHT, false);
				    		//encode PNG
				    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    	artwork.compress(Bitmap.CompressFormat.PNG, 100, baos);
				    	final byte[] artworkbytes = baos.toByteArray();
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
						    	 art.setImageBitmap(scaledArtwork);
					        }
					    });
				    	
				    	
				    } catch (FileNotFoundException e) {
				    	// no album art found, show the default artwork
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
						    	art.setImageResource(R.drawable.artwork);	
					        }
					    });
				    	
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
		startTime = tr.getStartTime();
		// Called with the raw start value; playTrack later seeks again with the value in ms when
		// it is ahead of the player.
		mp.seekTo(startTime);
		endTime = tr.getEndTime();
		System.out.println(endTime);
	}
	
	private void playTrack() {
		if(!loadedTrack)
			return;
		//If the clipstart is after the player position, go to clipstart
		if(startTime*1000 > mp.getCurrentPosition()) {
			mp.seekTo(startTime*1000);
		}
		mp.start();
		//set play button image to pause
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	((ImageView) findViewById(R.id.playback)).setImageResource(R.drawable.playbackpause);
	        }
	    });
		//advance to the next track when the clip end is reached
		timer.schedule(new PlayDelay(), endTime * 1000 - mp.getCurrentPosition());
	}
	
	private void pauseTrack() {
		mp.pause();
		((ImageView) findViewById(R.id.playback)).setImageResource(R.drawable.playback);
		//destroys delay threads
		timer.cancel();
		timer = new Timer();
	}
	
	private int nextTrack() {
		//checks if song is last track, if so, return 0
		//else return currentTrack + 1;
		if(currentTrack >= playingPlaylist.size()-1) {
			if(shuffling) {
				playingPlaylist = shuffle(playingPlaylist);
			}
			return 0;
		}
		else
			return currentTrack + 1;
	}
	
	/**
	 * Before the first track playback wraps to the last one.
	 */
	private int previousTrack() {
		//checks if song is first track, if so, return last track
		//else, return currentTrack - 1;
		if(currentTrack == 0)
			return playingPlaylist.size()-1;
		else
			return currentTrack - 1;
	}
	
	/**
	 * Swaps every position with a random one and changes lib in place; the returned list is the
	 * same object.
	 */
	private ArrayList<Track> shuffle(ArrayList<Track> lib) {
		//shuffle the library - [1,2,3,4] should become maybe [4,2,1,3]
		int l = lib.size();
		Random r = new Random();
		for(int i = 0; i < l; i++) {
			int rand = r.nextInt(l);
			Track t = lib.get(i);
			lib.set(i, lib.get(rand));
			lib.set(rand, t);
		}
		return lib;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// The switch is on resultCode, which EditTrackActivity is expected to return as 110, the
		// same number used as the request code.
		switch (resultCode) {
		case (110) :
			//edited track returned from EditTrackActivity
			Track editedTrack = (Track) data.getSerializableExtra("track");
			// Replaces the track in both the ordered and the shuffled list; the ordered one is then
			// written back as the library.
			Track oldTrack = playingPlaylist.get(currentTrack);
			library.set(library.indexOf(oldTrack), editedTrack);
			libraryShuffle.set(libraryShuffle.indexOf(oldTrack), editedTrack);
			new Thread(
		            new Runnable() {
		                public void run() {
		                	loadNewTrack(editedTrack);
		                	Library libWrite = new Library(library);
		            	    libWrite.saveLibrary();
							runOnUiThread(new Runnable() {
					            @Override
						        public void run() {
									TextView timePlaying = (TextView) findViewById(R.id.timePlaying);
									timePlaying.setText(formatTime((mp.getCurrentPosition()/1000)-startTime));
									TextView timeToGo = (TextView) findViewById(R.id.timeToGo);
									timeToGo.setText("-" + formatTime((endTime - (mp.getCurrentPosition()/1000))));
						        }
						    });
		                	playTrack();
		                }
		            }).start();

			break;
		}
	}
	
	private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch(id) {
			case R.id.npplaybutton:
				if(mp.isPlaying()) {
					pauseTrack();
				}
				else {
					playTrack();
				}
				break;
			case R.id.npbackbutton:
				// Remembers play state before pausing so the previous track only auto-plays if
				// music was already playing.
				final boolean wasPlaying;
				if(mp.isPlaying()) {
					wasPlaying = true;
				}
				else {
					wasPlaying = false;
				}
				
				if(wasPlaying)
					mp.pause();
				mp.seekTo(0);
				timer.cancel();
				timer = new Timer();
				
				currentTrack = previousTrack();
				t = playingPlaylist.get(currentTrack);
				new Thread(
			            new Runnable() {
			                public void run() {
			                	loadNewTrack(t);
			                	if(wasPlaying)
			                		playTrack();
			                }
			            }).start();
				
				break;
			case R.id.npforwardbutton:
				// Same as the back button: the next track only auto-plays if music was already
				// playing.
				final boolean wasPlaying2;
				if(mp.isPlaying()) {
					wasPlaying2 = true;
				}
				else {
					wasPlaying2 = false;
				}
				
				if(wasPlaying2)
					mp.pause();
				mp.seekTo(0);
				timer.cancel();
				timer = new Timer();

				currentTrack = nextTrack();
				t = playingPlaylist.get(currentTrack);
				new Thread(
			            new Runnable() {
			                public void run() {
			                	loadNewTrack(t);
			                	if(wasPlaying2)
			                		playTrack();
			                }
			            }).start();
				break;
			case R.id.npshufflebutton:
				boolean wasShuffling = shuffling;
				if(shuffling) {
					//set playingPlaylist to library (the unshuffled version)
					playingPlaylist = library;
				}
				else {
					//set playingPlaylist to libraryShuffle (the shuffled version)
					playingPlaylist = libraryShuffle;
				}
				// The list just selected is reshuffled afterwards, so turning shuffle on gives a
				// fresh order every time, and playback position jumps to index 0.
				shuffling = !wasShuffling;
				libraryShuffle = shuffle(libraryShuffle);
				currentTrack = 0;
				break;
			case R.id.returnbutton:
				if(mp.isPlaying()) {
					mp.stop();
				}
				timer.cancel();
				finish();
				break;
			case R.id.volume_button:
				((RelativeLayout) findViewById(R.id.volume_control)).setVisibility(View.VISIBLE);
				break;
			case R.id.volume_control:
				((RelativeLayout) findViewById(R.id.volume_control)).setVisibility(View.INVISIBLE);
				break;
			case R.id.npeditbutton:
				System.out.println("EDIT TRACK");
				if(mp.isPlaying()) {
					pauseTrack();
				}
				mp.seekTo(0);
				Intent in = new Intent(getApplicationContext(), EditTrackActivity.class);
				in.putExtra("track", playingPlaylist.get(currentTrack));
				startActivityForResult(in, 110);
				break;
			}
		}

	}
	
	private class PlayDelay extends TimerTask {
		//moves on to the next track once the current clip has ended
		public void run() {
			// Runs on the Timer thread when the clip ends; it advances with the same wraparound
			// rules as the forward button and always plays.
			mp.pause();
			mp.seekTo(0);
			currentTrack = nextTrack();
			t = playingPlaylist.get(currentTrack);
			new Thread(
            new Runnable() {
                public void run() {
                	loadNewTrack(t);
                	playTrack();
                }
            }).start();
		}
	}
	
	@Override
	public void onBackPressed() {
		//Hides the volume slider on back key press, otherwise closes the player
		RelativeLayout volume = (RelativeLayout) findViewById(R.id.volume_control);
		// Back first hides an open volume panel; only a second press stops playback and closes.
		if(volume.getVisibility() == View.VISIBLE) {
			volume.setVisibility(View.INVISIBLE);
		}
		else {
			timer.cancel();
			mp.stop();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sbtimer.cancel();
		timer.cancel();
		mp.release();
	}
	
	/**
	 * time is in seconds and shown as minutes:seconds with two-digit seconds. Example: 125 gives
	 * "2:05".
	 */
	private String formatTime(int time) {
		String minutes = Integer.toString(time/60);
		String seconds = Integer.toString(time%60);
		if(seconds.length() == 1) {
			seconds = "0" + seconds;
		}
		return minutes + ":" + seconds;
	}

}
