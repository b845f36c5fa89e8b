/*
 * Keeps a list of Track entries and stores it as a text file named LIBRARY_FILE_NAME inside a
 * given directory. The directory constructor reads that file if it exists. add appends to the list
 * in memory, and saveLibrary sorts the list and rewrites the whole file: a header line, then one
 * comma-separated line per track. readFile parses that same layout back, so the two must change
 * together. All state is static and shared by every instance.
 */
package com.evbevik.itraxandroid;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class Library{
	/**
	 * Static, so getLibrary returns the same list to every caller.
	 */
	static ArrayList<Track> libraryArray;
	static String directory;
	final static String LIBRARY_FILE_NAME = "itraxslibrary";
	static File libraryFile; 
	
	public Library(String settingsDir){
		libraryArray = new ArrayList<Track>();
		directory = settingsDir;
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		System.out.println("Predir");
		// directory is joined to the file name with no separator added, so it must already end
		// with one; MainActivity's default ends in /media/.
		libraryFile = new File(directory + LIBRARY_FILE_NAME);
		if(libraryFile.exists()){
			readFile(libraryFile);
			System.out.println("Directory");
		}
		else{
			System.out.println("No directory");
		}
		
	}
	
	public Library(ArrayList<Track> array){
		libraryArray = array;
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	Library(){
		
	}
	
	
	//write the library arrayList to a file
	protected void saveLibrary(){
		//sorts arraylist of tracks
		Collections.sort(libraryArray);
		System.out.println("Should save");
		//the new library is written beside the old one, which it replaces only once it is whole
		File newFile = new File(directory + LIBRARY_FILE_NAME + ".new");
		libraryFile = new File(directory + LIBRARY_FILE_NAME);
		FileOutputStream output;
		try {
			System.out.println("Starting");
			newFile.createNewFile();
			output = new FileOutputStream(newFile);
			//header line
			output.write("1\n".getBytes());
			// Each line is dir,name,start,end, the field order readFile expects by position.
			for(Track track : libraryArray){
				System.out.println(track.getTrackName());
				String dir = track.getTrackDir();
				String name = track.getTrackName();
				String start = "" + track.getStartTime();
				String end = "" + track.getEndTime();
				output.write((dir + "," + name + "," + start + "," + end + "\n").getBytes());
			}
			output.close();
			newFile.renameTo(libraryFile);
		} catch (IOException e) {
			System.out.println("FAILED");
			e.printStackTrace();
		}
			
	}
	
	private void readFile(File file) {
		Scanner scans = null;
		try {
			scans = new Scanner(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//the first line is a header
		scans.nextLine();
		while(scans.hasNext()){
			String currentLine = scans.nextLine();
			// Each line after the header holds four comma-separated fields, the last two
			// integers. The line is split only at its last three commas, since the file's path
			// may itself hold commas; names can't.
			String[] parsedLine = currentLine.split(",(?=[^,]*(,[^,]*){0,2}$)");
			Track newtrack = new Track(parsedLine[0], parsedLine[1], Integer.parseInt(parsedLine[2]), Integer.parseInt(parsedLine[3]));
			libraryArray.add(newtrack);
		}
		scans.close();
		
	}
	
	public void add(Track newTrack){
		libraryArray.add(newTrack);
	}
	
	public ArrayList<Track> getLibrary(){
		return libraryArray;
	}
	
}
