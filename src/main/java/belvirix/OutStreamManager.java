/*
 * Creates the output folder and opens the peak table and the BED file. The table header has one
 * count column per input file, named by its file name, then noise and pValue, and then one onoff
 * column per file when onoff is set. Each print call writes one table row and one BED interval.
 * close must be called so the buffered table is written out.
 */
package belvirix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import utils.BEDInterval;
import utils.BEDWriter;

/**
 * Writes the peak table (projectName_peaks.txt) and the peak BED file (projectName_peaks.bed)
 * into the output folder.
 */
public class OutStreamManager {

	private final BufferedWriter table;
	private final BEDWriter bed;
	private final boolean onoff;

	public OutStreamManager(String outPath, String projectName, List<String> paths, boolean onoff) throws IOException {
		this.onoff = onoff;
		new File(outPath).mkdirs();
		table = new BufferedWriter(new FileWriter(new File(outPath, projectName + "_peaks.txt")));
		bed = new BEDWriter(new File(outPath, projectName + "_peaks.bed").getPath());

		String header = "chr\tpos\tscore";
		for (String path : paths) {
			header += "\t" + new File(path).getName();
		}
		header += "\tnoise\tpValue";
		if (onoff) {
			for (String path : paths) {
				header += "\tonoff_" + new File(path).getName();
			}
		}
		table.write(header + "\n");
	}

	/**
	 * For the row to line up with the header, counts must hold one value per path, and so must
	 * onOff when onoff is set. onOff is ignored otherwise.
	 */
	public void print(String chr, ScoredPeak peak, double[] counts, double noise, double pValue, boolean[] onOff)
			throws IOException {
		String line = chr + "\t" + peak.pos + "\t" + peak.score;
		for (double c : counts) {
			line += "\t" + c;
		}
		line += "\t" + noise + "\t" + pValue;
		if (onoff) {
			for (boolean b : onOff) {
				line += "\t" + (b ? 1 : 0);
			}
		}
		table.write(line + "\n");
		bed.write(new BEDInterval(peak, chr));
	}

	public void close() throws IOException {
		table.close();
		bed.close();
	}
}
