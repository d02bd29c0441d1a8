package belvirix;

/**
 * The reads around a peak: per ChIP file, per strand over all ChIP files, and the control noise
 * (-1 without a control).
 */
public class ScoredCluster {

	public final ScoredPeak peak;
	private final int[] chip;
	private final int totWatson, totCreek;
	private final double noise;

	/**
	 * The chip array is stored, not copied, so later changes by the caller show through getChIP
	 * and getTotChIP.
	 */
	public ScoredCluster(ScoredPeak peak, int[] chip, int totWatson, int totCreek, double noise) {
		this.peak = peak;
		this.chip = chip;
		this.totWatson = totWatson;
		this.totCreek = totCreek;
		this.noise = noise;
	}

	public int getChIP(int i) {
		return chip[i];
	}

	/**
	 * Summed on every call.
	 */
	public int getTotChIP() {
		int sum = 0;
		for (int c : chip) {
			sum += c;
		}
		return sum;
	}

	public int getTotWatson() {
		return totWatson;
	}

	public int getTotCreek() {
		return totCreek;
	}

	public double getNoise() {
		return noise;
	}
}
