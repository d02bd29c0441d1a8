/*
 * Tests ScorePCCPlot.main on a .dat profile and a .txt fit file written under one prefix, reading
 * the score it prints to standard output. Also tests OptimizeGauss on a profile 5000 points long.
 */
package tellano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScorePCCPlotTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gaussianBumpOnLowFloorScoresHigh() throws Exception {
		Path prefix = tmp.getRoot().toPath().resolve("P");
		StringBuilder dat = new StringBuilder("position\tvalue\n");
		for (int i = 100; i < 700; i++) {
			// A floor of 1 plus a bump of height 50, centred at 400 with variance 400.
			dat.append(i + "\t" + (1 + 50 * Math.exp(-(i - 400) * (i - 400) / 800.0)) + "\n");
		}
		Files.writeString(Path.of(prefix + ".dat"), dat);
		Files.writeString(Path.of(prefix + ".txt"), "header\nFragment peak:\nmu:395.3\tsigma2:300\tp:0.5\n");

		// System.out is restored in finally, so later tests print normally even if main throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ScorePCCPlot.main(new String[] { "-prefix", prefix.toString() });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString(), Double.parseDouble(printed.toString().trim()) > 1000);
	}

	@Test
	public void gaussFitOfProfileLongerThan4634Converges() {
		double[] counts = new double[5000];
		for (int i = 0; i < counts.length; i++) {
			// This profile has mean 2500 and variance 10000, since 2 * 10000 = 20000. The fit
			// starts from 2490 and 9000, and the test expects fit[0] to be the mean and fit[1] the
			// variance.
			counts[i] = Math.round(100 * Math.exp(-(i - 2500) * (i - 2500) / 20000.0));
		}
		double[] fit = OptimizeGauss.fitGradDescSepMults(counts, 2490, 9000);
		assertEquals(2500, fit[0], 1);
		assertEquals(10000, fit[1], 200);
	}
}
