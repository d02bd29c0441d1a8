/*
 * Loads each ChIP alignment file and the optional control into sorted arrays of shifted 5'
 * positions, kept per chromosome and strand, and answers counting queries over them. Only the
 * first ChIP file's header supplies the chromosome list and lengths. getSignal adds up all ChIP
 * files and both strands base by base. getNormalization counts the reads on a whole chromosome.
 * getInfo counts the reads in a window around each peak and derives a control noise level. Every
 * range count is the difference of two binary-search bounds, so every array must stay sorted.
 */
package belvirix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

/**
 * Holds the shifted 5' ends of the kept reads of every ChIP file and of the control, per
 * chromosome and strand, as sorted positions (index 0 forward, 1 reverse).
 */
public class BAMTracksManager {

	/**
	 * One track per ChIP file, in the order of chipPaths, so index i here matches index i of
	 * shifts and minqs.
	 */
	private final List<Map<String, int[][]>> chip;
	/**
	 * Null when no control path was given; count treats a null track as holding no reads.
	 */
	private final Map<String, int[][]> ctrl;
	/**
	 * Filled from the first ChIP file's header only, in dictionary order.
	 */
	private final List<String> chrList = new ArrayList<String>();
	private final Map<String, Integer> chrLens = new HashMap<String, Integer>();
	/**
	 * Its radii drive the noise in getInfo; a radius of -1 stands for the whole chromosome.
	 */
	private final NoiseModel noiseModel;

	/**
	 * shifts and minqs are read by index for each ChIP path, so each needs at least
	 * chipPaths.size() entries. The control reuses the first minq.
	 */
	public BAMTracksManager(List<String> chipPaths, String ctrlPath, Integer ctrlShift, List<Integer> shifts,
			List<Integer> minqs, List<Integer> wins) throws IOException {

		chip = new ArrayList<Map<String, int[][]>>(chipPaths.size());
		for (int i = 0; i < chipPaths.size(); i++) {
			// Only the first file reads the header; reading it for every file would add each
			// chromosome to chrList again.
			chip.add(readFile(chipPaths.get(i), shifts.get(i), minqs.get(i), i == 0));
		}

		// a null shift leaves the control's reads at their 5' ends
		ctrl = (ctrlPath == null) ? null
				: readFile(ctrlPath, (ctrlShift == null) ? 0 : ctrlShift, minqs.get(0), false);

		noiseModel = new NoiseModel(wins);
	}

	/**
	 * Builds a track from one file. Shifted positions are not clamped, so they can fall below 0 or
	 * past the chromosome's length.
	 */
	private Map<String, int[][]> readFile(String path, int shift, int minq, boolean readHeader) throws IOException {
		Map<String, List<List<Integer>>> reads = new HashMap<String, List<List<Integer>>>();

		// SILENT stringency lets records that fail htsjdk's validation be read instead of raising
		// an error.
		try (SamReader reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT)
				.open(new File(path))) {

			if (readHeader) {
				for (SAMSequenceRecord seq : reader.getFileHeader().getSequenceDictionary().getSequences()) {
					chrList.add(seq.getSequenceName());
					chrLens.put(seq.getSequenceName(), seq.getSequenceLength());
				}
			}

			for (SAMRecord rec : reader) {
				// A read whose mapping quality equals minq is kept.
				if (rec.getReadUnmappedFlag() || rec.getMappingQuality() < minq) {
					continue;
				}

				// 0-based 5' end moved toward the fragment's centre
				boolean reverse = rec.getReadNegativeStrandFlag();
				// Example with shift 10: a forward read at 1-based start 101 gives 110, and a
				// reverse read ending at 1-based 301 gives 301 - 1 - 10 = 290.
				int pos = reverse ? rec.getAlignmentEnd() - 1 - shift : rec.getAlignmentStart() - 1 + shift;

				List<List<Integer>> strands = reads.get(rec.getReferenceName());
				if (strands == null) {
					strands = List.of(new ArrayList<Integer>(), new ArrayList<Integer>());
					reads.put(rec.getReferenceName(), strands);
				}
				strands.get(reverse ? 1 : 0).add(pos);
			}
		}

		Map<String, int[][]> track = new HashMap<String, int[][]>();
		for (Map.Entry<String, List<List<Integer>>> e : reads.entrySet()) {
			int[][] strands = new int[2][];
			for (int s = 0; s < 2; s++) {
				// Sorting is required by lowerBound. Duplicate positions stay, one per read.
				strands[s] = e.getValue().get(s).stream().mapToInt(Integer::intValue).sorted().toArray();
			}
			track.put(e.getKey(), strands);
		}
		return track;
	}

	public List<String> getChrList() {
		return chrList;
	}

	/**
	 * Unboxing throws NullPointerException for a chromosome missing from the header.
	 */
	public int getChrLen(String chr) {
		return chrLens.get(chr);
	}

	/**
	 * Counts each ChIP read whose position lies in [start, end) at index position - start.
	 * Example: two files each with a read at 110 and start 100 give signal[10] = 2. A file with no
	 * reads on chr is skipped.
	 */
	public int[] getSignal(String chr, int start, int end) {
		int[] signal = new int[end - start];
		for (Map<String, int[][]> track : chip) {
			int[][] strands = track.get(chr);
			if (strands == null) {
				continue;
			}
			for (int[] positions : strands) {
				for (int i = lowerBound(positions, start); i < positions.length && positions[i] < end; i++) {
					signal[positions[i] - start]++;
				}
			}
		}
		return signal;
	}

	/**
	 * The last argument is the mean ChIP reads per base. Example: 3 reads on a 1000-base
	 * chromosome give 0.003.
	 */
	public Normalization getNormalization(String chr) {
		double[] chipReads = new double[chip.size()];
		double totChip = 0;
		for (int i = 0; i < chip.size(); i++) {
			chipReads[i] = count(chip.get(i), chr, Integer.MIN_VALUE, Integer.MAX_VALUE);
			totChip += chipReads[i];
		}
		int chrLen = getChrLen(chr);
		return new Normalization(count(ctrl, chr, Integer.MIN_VALUE, Integer.MAX_VALUE), chipReads, chrLen,
				totChip / chrLen);
	}

	public ArrayList<ScoredCluster> getInfo(String chr, List<ScoredPeak> peaks, int wLen) {
		ArrayList<ScoredCluster> clusters = new ArrayList<ScoredCluster>(peaks.size());
		for (ScoredPeak peak : peaks) {
			// The window is [pos - wLen/2, pos - wLen/2 + wLen). An odd wLen of 41 gives [pos -
			// 20, pos + 21).
			int from = peak.pos - wLen / 2;
			int to = from + wLen;

			int[] counts = new int[chip.size()];
			int watson = 0, creek = 0;
			for (int i = 0; i < chip.size(); i++) {
				int[][] strands = chip.get(i).get(chr);
				if (strands != null) {
					int w = countRange(strands[0], from, to);
					int c = countRange(strands[1], from, to);
					counts[i] = w + c;
					watson += w;
					creek += c;
				}
			}

			// Stays -1 without a control, or when there are no radii. Otherwise it becomes the
			// highest control rate, scaled to wLen. Example: 2 control reads within radius 50 and
			// wLen 40 give 2 * 40 / 100 = 0.8. That beats the whole chromosome's 3 * 40 / 1000 =
			// 0.12.
			double noise = -1;
			if (ctrl != null) {
				for (int r : noiseModel.radii) {
					double curr = (r == -1)
							? count(ctrl, chr, Integer.MIN_VALUE, Integer.MAX_VALUE) * (double) wLen / getChrLen(chr)
							: count(ctrl, chr, peak.pos - r, peak.pos + r) * (double) wLen / (2 * r);
					noise = Math.max(noise, curr);
				}
			}

			clusters.add(new ScoredCluster(peak, counts, watson, creek, noise));
		}
		return clusters;
	}

	// reads of a track on chr, both strands, in [from, to)
	private static int count(Map<String, int[][]> track, String chr, int from, int to) {
		int[][] strands = (track == null) ? null : track.get(chr);
		if (strands == null) {
			return 0;
		}
		return countRange(strands[0], from, to) + countRange(strands[1], from, to);
	}

	/**
	 * Example: positions {110, 110, 290} over [90, 130) give lowerBound 2 minus lowerBound 0,
	 * which is 2 reads.
	 */
	private static int countRange(int[] positions, int from, int to) {
		return lowerBound(positions, to) - lowerBound(positions, from);
	}

	// index of the first position >= value
	private static int lowerBound(int[] positions, int value) {
		int lo = 0, hi = positions.length;
		while (lo < hi) {
			// The unsigned shift keeps the midpoint right even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			if (positions[mid] < value) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}
}
