/*
 * Exports the selected part of a track as a new audio file. The screen receives a Track and reads
 * an output name. On a valid name it swaps to a progress layout and, on a worker thread, converts
 * the track's start and end seconds into frame indexes and writes those frames beside the source
 * file with the source's extension. The frame rate is the sound file's frame count divided by the
 * duration MediaPlayer reports. The screen finishes whether or not the write succeeds, and the
 * static helpers find the extension after the last dot that follows the last path separator.
 */
package com.evbevik.itraxandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ringdroid.soundfile.CheapSoundFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExportActivity extends Activity {

	EditText edit;
	ImageButton exportbutton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exporttrack);
		final Track t = (Track) getIntent().getSerializableExtra("track");
		edit = (EditText)findViewById(R.id.editText);
		exportbutton = (ImageButton) findViewById(R.id.exportbutton);
		exportbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final String filename = edit.getText().toString();
				// Rejects an empty name or one containing a comma or a slash; a slash would place
				// the file in another directory.
				if( filename.contains(",") || filename.contains("/") || filename.length() == 0){
					showAlert("Invalid filename");
				}
				else{
					Thread thread = new Thread(new Runnable(){
		
						@Override
						public void run() {
							CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
								@Override
								public boolean reportProgress(double fractionComplete){
									return false;
								}
							};
		
							// The output goes in this file's parent directory.
							File f = new File(t.getTrackDir());
		
							CheapSoundFile soundFile = null;
							try {
								// The reader suits the source's kind; on a load failure, or a kind
								// that no reader takes, soundFile stays null.
								soundFile = CheapSoundFile.create(f.getAbsolutePath(), null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// nothing to export: the screen closes as after a failed write
							if(soundFile == null){
								finish();
								return;
							}
		
							try {
								String directory = f.getParentFile().getAbsolutePath();
								System.out.println(soundFile);
								System.out.println(t.getDuration());
								MediaPlayer mp = new MediaPlayer();
								FileInputStream fs = new FileInputStream(f);
						        FileDescriptor fd = fs.getFD();
						        mp.setDataSource(fd);
						        mp.prepare();
						        // Length in seconds, so frames per second is the total frame count
						        // divided by that; 5000 frames over 125 s gives 40.
						        double length = mp.getDuration()/1000.0;
						        mp.release();
						        
								double fps = soundFile.getNumFrames()/length;
								
								System.out.println("fps "+ fps);
								// Frames are truncated products of seconds and rate: at 40 fps,
								// bounds of 10 s and 30 s give frames 400 and 1200, so 800 frames
								// are written.
								int startFrame = (int) (t.getStartTime()*fps);
								int endFrame = (int) (t.getEndTime()*fps);
								int duration = endFrame - startFrame;
								System.out.println("Frames: "+ soundFile.getNumFrames());
								System.out.println(startFrame + ", " + endFrame + " : " + duration);
								
								
								
								String extension = getExtension(f.getAbsolutePath());
								// Writes duration frames starting at startFrame to
								// directory/name.ext; a source with no extension gives a name
								// ending in a bare dot.
								soundFile.WriteFile(new File(directory+"/"+filename+EXTENSION_SEPARATOR + extension), startFrame, duration);
								fs.close();
								System.out.println(f.getPath());
							} catch (IOException e) {
								e.printStackTrace();
							}
							finish();
						}
		
					});
					// The form is replaced by the exporting layout before the work starts, so the
					// name field and button are not shown during the export.
					setContentView(R.layout.exporting);
					thread.start();
				}
			}
		});
		
	}

	

	public static final char EXTENSION_SEPARATOR = '.';
	
	
	private static final char UNIX_SEPARATOR = '/';
	
	
	private static final char WINDOWS_SEPARATOR = '\\';
	

	/**
	 * Returns the text after the extension dot: "/music/song.mp3" gives "mp3"; null gives null,
	 * and a name with no extension gives an empty result.
	 */
	public static String getExtension(String filename) {
	    if (filename == null) {
	        return null;
	    }
	    int index = indexOfExtension(filename);
	    if (index == -1) {
	        return "";
	    } else {
	        return filename.substring(index + 1);
	    }
	}
	
	
	private static final char SYSTEM_SEPARATOR = File.separatorChar;

	
	/**
	 * A dot counts only if no separator follows it: "/a.dir/file" has its dot at 2 and its last
	 * separator at 6, so the result is -1.
	 */
	public static int indexOfExtension(String filename) {
	    if (filename == null) {
	        return -1;
	    }
	    int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
	    int lastSeparator = indexOfLastSeparator(filename);
	    return lastSeparator > extensionPos ? -1 : extensionPos;
	}
	
	
	/**
	 * Either slash style counts; the result is -1 when neither occurs.
	 */
	public static int indexOfLastSeparator(String filename) {
	    if (filename == null) {
	        return -1;
	    }
	    int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
	    int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
	    return Math.max(lastUnixPos, lastWindowsPos);
	}

	
	 /**
	  * Shows a message with one OK button whose handler does nothing; the dialog closes on that
	  * click.
	  */
	 void showAlert(String message) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(message);
		 builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {

	            }
	        });
	        builder.show();
	    }
}
