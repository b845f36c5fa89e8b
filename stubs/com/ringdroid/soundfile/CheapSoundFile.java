/*
 * Replacement of outside code: a small working stand-in for the sound-file library that
 * ExportActivity imports, which no package registry serves. Written from its caller alone; only
 * the members that ExportActivity calls.
 */
package com.ringdroid.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A sound file read into memory; create picks the reader by the file's extension.
 */
public abstract class CheapSoundFile {
	
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}
	
	/**
	 * Reads fileName and returns a CheapMP3 for an .mp3 file, null for any other kind. The
	 * listener is not called.
	 */
	public static CheapSoundFile create(String fileName, ProgressListener listener)
			throws FileNotFoundException, IOException {
		File f = new File(fileName);
		if(!f.exists())
			throw new FileNotFoundException(fileName);
		if(!f.getName().toLowerCase().endsWith(".mp3"))
			return null;
		CheapMP3 soundFile = new CheapMP3();
		soundFile.readFile(f);
		return soundFile;
	}
	
	public abstract int getNumFrames();
	
	/**
	 * Writes numFrames frames from startFrame on as a new file of the same kind.
	 */
	public abstract void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException;
}
