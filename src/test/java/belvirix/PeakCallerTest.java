/*
 * Runs PeakCaller.main from end to end on SAM files written to a temporary folder. Each file has
 * an even background of reads, sometimes with a planted cluster. The tests check the rows of the
 * peak table, the BED output, the columns added by a control, and the effect of a region file and
 * of -ratio.
 */
package belvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PeakCallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 4 kb of reads every 25 bases on alternating strands
	private static SamFile background() {
		SamFile sam = new SamFile(4000);
		// 160 reads, 25 bases apart, forward at multiples of 50 and reverse between them, all with
		// mapping quality 60.
		for (int p = 0; p < 4000; p += 25) {
			sam.read(p, p % 50 != 0, 60);
		}
		return sam;
	}

	// With the default shift of 73, forward reads at 1927 and reverse reads at 2073 meet at 2000.
	private static SamFile cluster(SamFile sam, int center, boolean bothStrands) {
		// Both kinds of cluster hold 60 reads, so the one-strand cluster differs only in having no
		// reverse reads.
		return bothStrands ? sam.reads(30, center - 73, false).reads(30, center + 73, true)
				: sam.reads(60, center - 73, false);
	}

	/**
	 * Appends -name p and -out, runs main, and returns the table's rows without the header line.
	 */
	private List<String> peaks(String... args) throws Exception {
		String out = tmp.getRoot() + "/out";
		List<String> all = new ArrayList<String>(List.of(args));
		all.addAll(List.of("-name", "p", "-out", out));
		PeakCaller.main(all.toArray(new String[0]));
		List<String> lines = Files.readAllLines(new File(out, "p_peaks.txt").toPath());
		return lines.subList(1, lines.size());
	}

	@Test
	public void chipOnlyReportsThePlantedClusterOnceInBothFiles() throws Exception {
		String chip = cluster(background(), 2000, true).write(tmp.getRoot(), "chip.sam");
		// chunks of 445 overlap by 50: both [1580, 2025) and [1975, 2420) find the cluster, one keeps it
		List<String> peaks = peaks("-chip", chip, "-chunk", "445");
		assertEquals(1, peaks.size());
		String[] f = peaks.get(0).split("\t");
		assertEquals("chr1", f[0]);
		assertEquals(2000, Integer.parseInt(f[1]), 1);
		// With one ChIP file the columns are chr, pos, score, count, noise and pValue, so column 5
		// is the p-value. It reads -1.0 without a control.
		assertEquals("-1.0", f[5]);
		List<String> bed = Files.readAllLines(new File(tmp.getRoot(), "out/p_peaks.bed").toPath());
		assertEquals(1, bed.size());
		// The test expects the BED interval to start 5 bases before the reported position.
		assertTrue(bed.get(0).startsWith("chr1\t" + (Integer.parseInt(f[1]) - 5) + "\t"));
	}

	@Test
	public void controlGivesPValueAndOnOffProfile() throws Exception {
		String a = cluster(background(), 2000, true).write(tmp.getRoot(), "a.sam");
		String b = background().write(tmp.getRoot(), "b.sam");
		String c = background().write(tmp.getRoot(), "c.sam");
		// With two ChIP files, columns 5 and 6 are noise and p-value, and columns 7 and 8 are the
		// on/off flags of a and b. Only a holds the cluster.
		List<String> peaks = peaks("-chip", a + "," + b, "-control", c);
		assertEquals(1, peaks.size());
		String[] f = peaks.get(0).split("\t");
		assertTrue(Double.parseDouble(f[5]) > 0);
		double pValue = Double.parseDouble(f[6]);
		assertTrue(pValue >= 0 && pValue <= 0.001);
		assertEquals("1", f[7]);
		assertEquals("0", f[8]);
	}

	@Test
	public void bedRegionWithoutTheClusterGivesNoPeak() throws Exception {
		String chip = cluster(background(), 2000, true).write(tmp.getRoot(), "chip.sam");
		File bed = tmp.newFile("r.bed");
		// The region [0, 1500) leaves out the cluster at 2000.
		Files.writeString(bed.toPath(), "chr1\t0\t1500\n");
		assertEquals(0, peaks("-chip", chip, "-bed", bed.getPath()).size());
	}

	@Test
	public void ratioDropsTheOneStrandCluster() throws Exception {
		String chip = cluster(cluster(background(), 1000, true), 3000, false).write(tmp.getRoot(), "chip.sam");
		// The two-strand cluster at 1000 passes a ratio of 0.2; the forward-only cluster at 3000
		// does not.
		List<String> peaks = peaks("-chip", chip, "-ratio", "0.2");
		assertEquals(1, peaks.size());
		assertEquals(1000, Integer.parseInt(peaks.get(0).split("\t")[1]), 1);
	}

	@Test
	public void fragLenToShifts() {
		assertEquals(List.of(73, 73), Dispatcher.fragLenToShifts(new ArrayList<Double>(), 2));
		assertEquals(List.of(100, 100, 100), Dispatcher.fragLenToShifts(new ArrayList<Double>(List.of(200.0)), 3));
		assertThrows(RuntimeException.class,
				() -> Dispatcher.fragLenToShifts(new ArrayList<Double>(List.of(200.0, 150.0)), 3));
	}
}
