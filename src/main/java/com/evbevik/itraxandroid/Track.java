package com.evbevik.itraxandroid;

import java.io.Serializable;

/**
 * One saved clip: the path of an audio file, a name, and a start and end in whole seconds.
 * Tracks are ordered by name, which is the order the library file keeps.
 */
public class Track implements Serializable, Comparable<Track> {
	private static final long serialVersionUID = 1L;
	private String trackDir;
	private String trackName;
	private int startTime;
	private int endTime;
	
	public Track(String trackDir, String trackName, int startTime, int endTime){
		this.trackDir = trackDir;
		this.trackName = trackName;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public String getTrackDir(){
		return trackDir;
	}
	
	public String getTrackName(){
		return trackName;
	}
	
	public int getStartTime(){
		return startTime;
	}
	
	public int getEndTime(){
		return endTime;
	}
	
	//length of the clip in seconds
	public int getDuration(){
		return endTime - startTime;
	}
	
	@Override
	public int compareTo(Track other){
		return trackName.compareTo(other.trackName);
	}
}
