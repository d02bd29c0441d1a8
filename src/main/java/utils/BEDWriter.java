/*
 * Writes BED intervals one per line in each interval's toString form; writeAll opens, writes and
 * closes in one call, while instance users must call close() after the last write to flush
 * buffered output.
 */
package utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class BEDWriter {
	
	BufferedWriter writer;

	/**
	 * Saves intervals to a bed file specified by the given path.
	 * @param outPath
	 */
	public BEDWriter(String outPath) throws IOException{
		writer = new BufferedWriter(new FileWriter(outPath));
	}
	
	public void write(List<BEDInterval> inters) throws IOException {
		for(BEDInterval inter : inters) write(inter);
	}

	public void write(BEDInterval inter) throws IOException {
		writer.write(inter + "\n");
	}
	
	public void close() throws IOException {
		writer.close();
	}
	
	public static void writeAll(String path, List<BEDInterval> inters) 
			throws IOException{
		BEDWriter writer = new BEDWriter(path);
		writer.write(inters);
		writer.close();
	}

}
