/*
 * Streams a multi-FASTA file one sequence line at a time; next() skips header lines, storing their
 * name and resetting the offset, so the getters describe the latest sequence line.
 */
package utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MultiFastaReader {
	
	String lastLine, lastHeader;
	int lastStart, lastLength;
	BufferedReader reader;

	public MultiFastaReader(String fastaPath) throws FileNotFoundException {
		reader = new BufferedReader(new FileReader(fastaPath));
	}
	
	public boolean next() throws IOException {
		lastLine = reader.readLine();
		if(lastLine == null) {
			reader.close();
			return false;
		}
		if(lastLine.startsWith(">")) {
			lastHeader = lastLine.substring(1);
			lastStart = 0;
			lastLength = 0;
			return next();
		}else {
			// The offset is the sum of the earlier line lengths in this record; e.g. two
			// 60-character lines put the third at 120.
			lastStart += lastLength;
			lastLength = lastLine.length();
			return true;
		}
	}
	
	public String getChunk() {
		return lastLine;
	}
	
	public int getStart() {
		return lastStart;
	}
	
	public String getChr() {
		return lastHeader;
	}

}
