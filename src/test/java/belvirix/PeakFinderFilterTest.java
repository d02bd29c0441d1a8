package belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class PeakFinderFilterTest {

	@Test
	public void everyTemplateFindsOnePlantedBump() {
		int[] signal = new int[1000];
		for (int i = 490; i <= 510; i++) {
			// Integer division gives 10 at 500, 6 at 491 and 5 at 490.
			signal[i] = 10 - Math.abs(i - 500) / 2;
		}
		double[] z = new double[6];
		for (int templ = 0; templ < 6; templ++) {
			// len 1000 equals the chunk size, and positions are offset by 2000, so the bump's
			// centre at index 500 is reported as 2500.
			List<ScoredPeak> peaks = new PeakFinderFilter(1000, 5, templ).execute(signal, 2000, 3000);
			// float rounding in the IIR tails leaves maxima of z near 0, which Dispatcher's threshold drops
			peaks.removeIf(p -> p.score < 3);
			assertEquals("templ " + templ, 1, peaks.size());
			assertEquals("templ " + templ, 2500, peaks.get(0).pos, 1);
			z[templ] = peaks.get(0).score;
		}
		// the IIR and FIR Gaussians give z-scores of the same size
		assertEquals(z[3], z[0], 0.05 * z[3]);
	}

	@Test
	public void unknownTemplateThrows() {
		// Only 0 to 5 are known templates.
		assertThrows(RuntimeException.class, () -> new PeakFinderFilter(1000, 5, 6));
	}
}
