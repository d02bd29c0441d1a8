package belvirix;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.distribution.PoissonDistributionImpl;

import utils.BEDInterval;
import utils.BEDParser;

public class Dispatcher {

	/**
	 * Runs the whole analysis chunk by chunk: smooths the ChIP signal, keeps peaks by z-score and
	 * chunk ownership, then drops clusters by Poisson p-value (only with a control) and by strand
	 * balance before printing.
	 */
	public static void run(List<String> paths, String ctrlPath, String outPath, String projectName,
			List<Double> fragLens, List<Integer> minqs, double sigma, int templ, String bedPath, double zScoreThresh,
			int chunkSize, List<Integer> wins, int wLen, double pValueThresh,
			double minRatio) throws Exception {

		// The caller's list is modified here; -1 is the value NoiseModel keeps as its own radius
		// entry.
		if (wins.isEmpty()) {
			wins.add(-1); // standard model
		}

		List<Integer> shifts = fragLenToShifts(fragLens, paths.size());
		minqs = checkMinqs(minqs, paths.size());

		// initialize iterator to go through the data
		int overlap = (int) (10 * sigma);
		// This split must match the one in GenomeSplitter. With sigma 2.5, the overlap is 25, the
		// first half 12 and the second half 13.
		int overlapFirstHalf = overlap / 2;
		int overlapSecondHalf = overlap - overlapFirstHalf;

		boolean haveControl = (ctrlPath != null);

		int chipTracks = paths.size();
		BAMTracksManager manager = new BAMTracksManager(paths, ctrlPath, null, shifts, minqs, wins);

		// setup the output stream manager, and decide whether it
		// needs to find an on-off profile
		boolean onoff = paths.size() > 1 && haveControl;

		OutStreamManager out = new OutStreamManager(outPath, projectName, paths, onoff);

		// parse the bedPath file and reduce the genome to the listed regions
		List<BEDInterval> whitelist = (bedPath == null) ? null : BEDParser.parse(bedPath);
		GenomeSplitter s = new GenomeSplitter(manager, chunkSize, overlap, whitelist, haveControl);

		// iterate over the genome
		PeakFinderFilter pFinder = new PeakFinderFilter(chunkSize, sigma, templ);

		boolean ratioFiltering = (minRatio > 0.0);
		while (s.next()) {

			s.printRegion();

			// extract the chip signal for the chromosome
			int[] signal = manager.getSignal(s.getChr(), s.getStart(), s.getEnd());

			// process the chip signal
			ArrayList<ScoredPeak> peaks = pFinder.execute(signal, s.getStart(), s.getEnd());

			// Filter out the cluster having a score < z-score and then print
			// the results
			ArrayList<ScoredPeak> goodPeaks = new ArrayList<ScoredPeak>(peaks.size());
			// Each overlap position is kept by exactly one chunk. The previous chunk ends at start
			// + overlap, so it drops pos >= start + overlapSecondHalf, and this chunk drops pos
			// below that. The negated >= test also drops NaN scores.
			for (ScoredPeak peak : peaks) {

				// skip if:
				// -z-score is lower than thresholds
				//
				// - this is not the first chunk and the peak is in the first 
				//   half of the overlapping region of this chunk
				//
				// - this is not the last chunk and the peak is in the last 
				//   half of the overlapping region of this chunk
				if (!(peak.score >= zScoreThresh) || 
						(!s.isFirstChunk() && peak.pos < s.getStart() + overlapSecondHalf) ||
						(!s.isLastChunk() && peak.pos >= s.getEnd() - overlapFirstHalf)) {
					continue;
				}

				goodPeaks.add(peak);
			}

			// Add info to filtered output peaks
			ArrayList<ScoredCluster> clusters = manager.getInfo(s.getChr(), goodPeaks, wLen);

			// print the info
			for (ScoredCluster cluster : clusters) {

				// total ChIP reads of the cluster
				double totChIP = cluster.getTotChIP();

				// initialize the lambda noise 
				double noise = -1;
				
				// initialize the p-value
				double pValue = -1;

				// get the p-value of the peak
				if (haveControl) {
					// getNorm() is only filled in when a control exists. The control noise is
					// scaled to the ChIP depth: noise 4, 2M ChIP reads and 1M control reads give
					// lambda 8.
					noise = cluster.getNoise() * s.getNorm().totChipReads / s.getNorm().ctrlReads;
					PoissonDistributionImpl pois = new PoissonDistributionImpl(noise);
					// Upper tail P(X > totChIP). The commons-math discrete CDF evaluates at
					// floor(totChIP).
					pValue = 1 - pois.cumulativeProbability(totChIP);

					if (pValue > pValueThresh) {
						continue;
					}
				}

				if (ratioFiltering) {
					double totWats = cluster.getTotWatson();
					double totCreek = cluster.getTotCreek();

					// Both strands must exceed minRatio times the other. With 0.2, Watson 10 and
					// Creek 1 is dropped because 1 <= 2. A minRatio of 1 or more rejects every
					// cluster.
					if (totWats <= minRatio * totCreek || totCreek <= minRatio * totWats) {
						continue;
					}
				}

				// get the chIP read signals
				double[] counts = new double[chipTracks];
				for (int i = 0; i < chipTracks; i++) {
					counts[i] = cluster.getChIP(i);
				}

				// make the on-off profile
				boolean[] onOff = null;
				// Same condition as the onoff flag given to OutStreamManager, so the printer gets
				// a profile only when it expects one.
				if (chipTracks > 1 && haveControl) {
					onOff = new boolean[chipTracks];

					for (int i = 0; i < chipTracks; i++) {

						// make noise        
						double lambda = noise * s.getNorm().chipReads[i] / s.getNorm().totChipReads;

						// compute min call
						double currPValue = 1 - (new PoissonDistributionImpl(lambda)).cumulativeProbability(counts[i]);
						onOff[i] = (currPValue <= pValueThresh);
					}
				}

				out.print(s.getChr(), cluster.peak, counts, noise, pValue, onOff);
			}
		}

		out.close();
	}

	/**
	 * No lengths gives 147. One length is copied to every file. Extra entries are accepted. The
	 * caller's list is modified. Shift is half the rounded length, truncated: 147 gives 73.
	 */
	public static List<Integer> fragLenToShifts(List<Double> fragLens, int pathNum) {

		// Make the fragment length 'valid' once input parameters have
		// been processed
		if (fragLens.isEmpty()) {
			fragLens.add(147.0);
		} else if (fragLens.size() > 1 && fragLens.size() < pathNum) {
			throw new RuntimeException("Invalid number of fragment lengths provided. "
					+ "It must be either 0, 1, or one per chip input file");
		}

		// extend fragLen if necessary
		if (fragLens.size() == 1) {
			for (int i = 1; i < pathNum; i++) {
				fragLens.add(fragLens.get(0));
			}
		}

		List<Integer> shifts = new ArrayList<Integer>(fragLens.size());
		for (int i = 0; i < fragLens.size(); i++) {
			shifts.add((int) (Math.round(fragLens.get(i)) / 2.0));
		}

		return shifts;
	}

	/**
	 * One value is copied into a new list with one entry per file. Fewer values than files (other
	 * than one) throws. Extra entries are kept.
	 */
	private static List<Integer> checkMinqs(List<Integer> minqs, int bamnum) {
		if (minqs.size() == 1) {
			List<Integer> newminqs = new ArrayList<Integer>(bamnum);
			for (int i = 0; i < bamnum; i++) {
				newminqs.add(minqs.get(0));
			}
			minqs = newminqs;
		} else if (minqs.size() < bamnum) {
			throw new RuntimeException("Invalid number of minimum mapping qualities provided. "
					+ "It must be either 0, 1, or one per chip input file");
		}
		return minqs;
	}
}
