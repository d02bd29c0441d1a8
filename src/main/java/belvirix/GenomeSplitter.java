package belvirix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BEDInterval;

/**
 * Walks every whitelisted interval in chunks of CHUNK_SIZE, where consecutive chunks share OVERLAP
 * positions.
 */
public class GenomeSplitter {

	private final int CHUNK_SIZE;
	private final boolean NORMALIZE;

	// the following variables work together: if NORMALIZE 
	// is true and the manager already has performed 
	// the normalization, we just use it 
	private final BAMTracksManager manager;

	private final int OVERLAP;

	// list of chromosomes (in BEDIterval format) wherein
	// the iterator has to operate
	private final List<BEDInterval> whitelist;

	// current chromosomal interval is [start,end)
	private int chrIndex;
	private int start, end;
	private boolean next, firstChunk, lastChunk;

	// reference to the normalization parameters of the 
	// current chromosome
	private Normalization norm;

	// OVERLAP_FIRST_HALF + OVERLAP_SECOND_HALF = OVERLAP
	private final int OVERLAP_FIRST_HALF, OVERLAP_SECOND_HALF;
	private int effStart, effEnd;

	/**
	 * The manager is kept only when normalize is true. Otherwise getNorm() stays null.
	 */
	public GenomeSplitter(BAMTracksManager manager, int chunkSize, int overlap, List<BEDInterval> whitelist, boolean normalize) {
		CHUNK_SIZE = chunkSize;
		NORMALIZE = normalize;

		OVERLAP = overlap;
		// Overlap 25 gives a first half of 12 and a second half of 13, the same split Dispatcher
		// uses.
		OVERLAP_FIRST_HALF = OVERLAP / 2;
		OVERLAP_SECOND_HALF = OVERLAP - OVERLAP_FIRST_HALF;

		List<BEDInterval> chrList = makeChrList(manager);

		if (whitelist == null) {
			this.whitelist = chrList;
		} else {
			this.whitelist = intersect(chrList, whitelist);
		}

		if (!normalize) {
			this.manager = null;
		} else {
			this.manager = manager;
		}

		// initialize the iterator
		chrIndex = -1;
	}
    
    // updates the iterator and returns true if there exists another chunk
    // to analyze, should be called by the main function before any other method
    // of the class
	public boolean next() {

		// set the new current chunk
		if (chrIndex >= 0 && end < whitelist.get(chrIndex).getEnd()) {

			// Chunk 10000 and overlap 200 give starts 0, 9800, 19600. CHUNK_SIZE must exceed
			// OVERLAP or start never advances.
			start += CHUNK_SIZE - OVERLAP;
			firstChunk = false;
		} else {

			if (chrIndex >= whitelist.size() - 1) {
				return false;
			}

			// start working with the new chromosome
			chrIndex++;

			// set the start
			start = whitelist.get(chrIndex).getStart();

			// we are processing the first chunk of a chromosome
			firstChunk = true;

			// get the normalization object
			if (NORMALIZE) {
				// Fetched once per interval, keyed by chromosome name.
				norm = manager.getNormalization(whitelist.get(chrIndex).getChr());
			}
		}

		// compute the end
		lastChunk = (start + CHUNK_SIZE >= whitelist.get(chrIndex).getEnd());

		// set the end
		if (lastChunk) {
			end = whitelist.get(chrIndex).getEnd();
		} else {
			end = start + CHUNK_SIZE;
		}

		// compute the actual analyzed region of this chunk (because of 
		// overlapping, some positions will be analyzed twice, this is
		// not welcome, so these positions will be discarded in processing
		// the chip track)
		effStart = (firstChunk) ? start : start + OVERLAP_SECOND_HALF;
		// Same ownership rule Dispatcher applies to peaks, so effective regions tile each interval
		// without gaps or repeats.
		effEnd = (lastChunk) ? end : end - OVERLAP_FIRST_HALF;

		return true;
	}

	public String getChr() {
		return whitelist.get(chrIndex).getChr();
	}

	public int getEnd() {
		return end;
	}

	public boolean isFirstChunk() {
		return firstChunk;
	}

	public boolean isLastChunk() {
		return lastChunk;
	}

	public boolean isNext() {
		return next;
	}

	public int getStart() {
		return start;
	}

	public Normalization getNorm() {
		return norm;
	}

	public int getOVERLAP() {
		return OVERLAP;
	}

	public int getEffStart() {
		return effStart;
	}

	public int getEffEnd() {
		return effEnd;
	}

	public void printRegion() {
		System.out.println("Analyzing region: " + getChr() + ":" + getStart() + "-" + getEnd());
	}

	/**
	 * One interval per chromosome, covering [0, length).
	 */
	private List<BEDInterval> makeChrList(BAMTracksManager manager) {
		List<String> chrList = manager.getChrList();
		List<BEDInterval> allChrs = new ArrayList<BEDInterval>(chrList.size() + 1);

		for (String chr : chrList) {
			allChrs.add(new BEDInterval(chr, 0, manager.getChrLen(chr)));
		}

		return allChrs;
	}

	// starting from two lists of BEDInterval, creates a list of intervals which
	// belong to chr
	private List<BEDInterval> intersect(List<BEDInterval> chrList, List<BEDInterval> whitelist) {

		// A repeated chromosome name keeps its last entry.
		Map<String, BEDInterval> map = new HashMap<String, BEDInterval>();

		for (BEDInterval inter : chrList) {
			map.put(inter.getChr(), inter);
		}

		List<BEDInterval> intersected = new ArrayList<BEDInterval>(whitelist.size());
		for (BEDInterval inter : whitelist) {
			if (map.containsKey(inter.getChr())) {
				BEDInterval chr = map.get(inter.getChr());

				// Clamps into the chromosome. Length 1000 turns 900-1500 into 900-1000, and
				// 2000-3000 into an empty 1000-1000. Unknown chromosomes are dropped, and BED
				// order is kept.
				int newStart = Math.max(chr.getStart(), Math.min(inter.getStart(), chr.getEnd()));
				int newEnd = Math.max(chr.getStart(), Math.min(inter.getEnd(), chr.getEnd()));

				intersected.add(new BEDInterval(chr.getChr(), newStart, newEnd));
			}
		}

		return intersected;
	}
}
