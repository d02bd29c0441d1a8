/*
 * Holds the control read total, per-track ChIP read counts and chromosome length, and caches the
 * ChIP total at construction.
 */
package belvirix;

public class Normalization {

	public final double ctrlReads;
	public final double[] chipReads;
	public final double chrLen;
	public final double totChipReads;

	public Normalization(double totControlReads, double[] chipReads, double chrLen, double bgChipIntensity) {

		ctrlReads = totControlReads;
		this.chipReads = chipReads;
		this.chrLen = chrLen;

		// compute the sum of the chip read counts
		double sum = 0;
		for (double d : chipReads) {
			sum += d;
		}
		this.totChipReads = sum;
	}
}
