/*
 * Replacement of outside code: a small working stand-in for the sound-file library that
 * ExportActivity imports, which no package registry serves. Written from its caller alone; it
 * finds the MPEG audio Layer III frames of a file from their headers and copies them byte for byte.
 */
package com.ringdroid.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * An MP3 file as the list of its frames: the offset and length of each, found from the frame
 * headers after any ID3v2 tag.
 */
public class CheapMP3 extends CheapSoundFile {
	
	//kbit/s by bitrate index, for MPEG-1 and for MPEG-2 and 2.5, Layer III
	private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	//Hz by sample rate index, for MPEG-1; MPEG-2 halves it and MPEG-2.5 quarters it
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
	
	private byte[] data;
	private ArrayList<int[]> frames = new ArrayList<int[]>();
	
	void readFile(File file) throws IOException {
		data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while(read < data.length){
				int n = in.read(data, read, data.length - read);
				if(n < 0)
					throw new IOException("Unexpected end of " + file);
				read += n;
			}
		} finally {
			in.close();
		}
		
		int pos = 0;
		// an ID3v2 tag: "ID3", version, flags, then its size in four 7-bit bytes
		if(data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3'){
			int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
			pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
		}
		while(pos + 4 <= data.length){
			int length = frameLength(pos);
			if(length > 0 && pos + length <= data.length){
				frames.add(new int[] {pos, length});
				pos += length;
			}
			else{
				pos++;
			}
		}
	}
	
	/**
	 * The length in bytes of the Layer III frame whose header starts at pos, or 0 when no valid
	 * header stands there.
	 */
	private int frameLength(int pos){
		int b1 = data[pos + 1] & 0xff;
		int b2 = data[pos + 2] & 0xff;
		if((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0)
			return 0;
		int version = (b1 >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5, 1: reserved
		int layer = (b1 >> 1) & 3; // 1: Layer III
		int bitrateIndex = b2 >> 4;
		int rateIndex = (b2 >> 2) & 3;
		if(version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
			return 0;
		int padding = (b2 >> 1) & 1;
		if(version == 3)
			return 144000 * BITRATES_V1[bitrateIndex] / SAMPLE_RATES[rateIndex] + padding;
		int sampleRate = SAMPLE_RATES[rateIndex] / (version == 2 ? 2 : 4);
		return 72000 * BITRATES_V2[bitrateIndex] / sampleRate + padding;
	}
	
	public int getNumFrames(){
		return frames.size();
	}
	
	/**
	 * Writes numFrames frames from startFrame on, byte for byte, as a new MP3 file.
	 */
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		outputFile.createNewFile();
		OutputStream out = new FileOutputStream(outputFile);
		try {
			for(int i = startFrame; i < startFrame + numFrames && i < frames.size(); i++){
				int[] frame = frames.get(i);
				out.write(data, frame[0], frame[1]);
			}
		} finally {
			out.close();
		}
	}
}
