package utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * prints out wig files for UCSC viewing.  The wig header assumes standard
 * coordinates (first base is 1). <br>
 * 
 * Please remember to call close() to finish the wiggle file formatting.
 */
public class WIGprinter {
	
	BufferedWriter stream;
	String chr;
	int pos;
	
	int zeroCount;
	
	public WIGprinter(String path) throws IOException {
		this(path, "wiggle_track");
	}
	
	public WIGprinter(String path, String name) throws IOException {
		this(new BufferedWriter(new FileWriter(path)), name);
	}

	public WIGprinter(BufferedWriter out, String name) throws IOException {
		stream = out;
		pos = Integer.MIN_VALUE;
		out.write("track type=wiggle_0 name=" + name + "\n");
		zeroCount = 0;
	}
	
	
	
	/**
	 * Point should be given in normal coordinates. (first base is valued 1)
	 * 
	 */
	public void printPoint(int i, double point) throws IOException {
		// A gap in positions, or the first point after setChr, begins a new fixedStep block.
		if(i != pos + 1) {
			pos = i;
			printHeader(chr, pos);
			zeroCount = 0;
		}
		pos = i;
		if(point == 0) {
			zeroCount ++;
			// After three zeros in a row, further zeros are left out, and the next nonzero value
			// opens a new block at its own position so the step stays exact.
			if(zeroCount >= 3) return;
		}else {
			if(zeroCount >= 3) printHeader(chr, pos);
			zeroCount = 0;
		}
		
		stream.write(point + "\n");
	}

	public void setChr(String chr) {
		this.chr = chr;
		pos = Integer.MIN_VALUE;
		zeroCount = 0;
	}

	private void printHeader(String chr, int pos) throws IOException{
		stream.write(
				"fixedStep chrom=" + chr +
				" start=" + pos + 
				" step=1\n");
	}
	
	public void close() throws IOException {
		stream.close();
	}

}
