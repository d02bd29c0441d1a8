package belvirix;

import java.util.ArrayList;

/**
 * Smooths a chunk of the ChIP signal with the chosen template and scores each maximum as a
 * z-score against a Poisson background whose rate is the mean count of the chunk.
 */
public class PeakFinderFilter {

	private final Filter filter;
	private final double[] input, output;

	/**
	 * Template 1 is the IIR Gaussian of order 2. Both DoG forms pair sigma/2 with sigma.
	 */
	public PeakFinderFilter(int chunkSize, double sigma, int templ) {
		switch (templ) {
		case 0: filter = new IIRGaussFilter(sigma, chunkSize, 0); break;
		case 1: filter = new IIRGaussFilter(sigma, chunkSize, 2); break;
		case 2: filter = new IIRDoGFilter(sigma / 2, sigma, chunkSize); break;
		case 3: filter = FIRFilter.getGaussFilter(sigma); break;
		case 4: filter = FIRFilter.getMexHatFilter(sigma); break;
		case 5: filter = FIRFilter.getDoGFilter(sigma / 2, sigma); break;
		default: throw new RuntimeException("Invalid template: " + templ);
		}
		// A chunk never holds more than chunkSize positions.
		input = new double[chunkSize];
		output = new double[chunkSize];
	}

	/**
	 * len = end - start must be at most chunkSize. A len of 0 makes lambda 0/0, which is NaN.
	 */
	public ArrayList<ScoredPeak> execute(int[] signal, int start, int end) {
		int len = end - start;
		double lambda = 0;
		for (int i = 0; i < len; i++) {
			input[i] = signal[i];
			lambda += signal[i];
		}
		// Mean reads per position, for example 500 reads over 1000 positions give 0.5.
		lambda /= len;

		filter.filter(input, output, len);

		// With independent Poisson(lambda) counts, the filtered value has mean lambda * sum of
		// weights and standard deviation sqrt(lambda) * 2-norm of the weights.
		double mean = lambda * filter.getSum();
		double sd = Math.sqrt(lambda) * filter.get2Norm();
		ArrayList<ScoredPeak> peaks = new ArrayList<ScoredPeak>();
		MaximaIterator it = new MaximaIterator(output, len);
		while (it.getNext()) {
			// Converts the chunk index back to a chromosome position.
			peaks.add(new ScoredPeak(start + it.getPos(), (it.getScore() - mean) / sd));
		}
		return peaks;
	}
}
