package belvirix;

/**
 * A maximum of the filtered signal: its 0-based chromosome position and its z-score.
 */
public class ScoredPeak {

	/**
	 * Chunk start plus the index of the maximum. Both fields are public and mutable.
	 */
	public int pos;
	public double score;

	public ScoredPeak(int pos, double score) {
		this.pos = pos;
		this.score = score;
	}
}
