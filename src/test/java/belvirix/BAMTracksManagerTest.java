package belvirix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BAMTracksManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsShiftedReadsPerFileStrandAndWindow() throws Exception {
		File dir = tmp.getRoot();
		// file a, shift 10, minq 10: forward 100 -> 110, reverse 300 -> 290, the mapq 5 read is dropped
		String a = new SamFile(1000).read(100, false, 30).read(300, true, 30).read(500, false, 5).write(dir, "a.sam");
		// file b, shift 20, minq 0: reverse 130 -> 110
		String b = new SamFile(1000).read(130, true, 0).write(dir, "b.sam");
		// control: not shifted, minq of the first file
		String c = new SamFile(1000).read(100, false, 30).read(120, true, 30).read(600, false, 30)
				.read(700, false, 5).write(dir, "c.sam");

		// A null control shift leaves the control unshifted. The window lengths are -1 and 100.
		BAMTracksManager m = new BAMTracksManager(List.of(a, b), c, null, List.of(10, 20), List.of(10, 0),
				new ArrayList<Integer>(List.of(-1, 100)));

		assertEquals(List.of("chr1"), m.getChrList());
		assertEquals(1000, m.getChrLen("chr1"));

		// Over [100, 300), index 10 holds a's forward and b's reverse read at 110, and index 190
		// holds a's reverse read at 290.
		int[] signal = m.getSignal("chr1", 100, 300);
		assertEquals(2, signal[10]);
		assertEquals(1, signal[190]);
		assertEquals(3, java.util.Arrays.stream(signal).sum());

		Normalization norm = m.getNormalization("chr1");
		// The mapq-5 control read falls below the first file's minimum of 10.
		assertEquals(3, norm.ctrlReads, 0);
		// File a keeps 2 reads, file b keeps 1.
		assertArrayEquals(new double[] { 2, 1 }, norm.chipReads, 0);

		// wLen 40 around 110 covers [90, 130): a's forward read and b's reverse read, both at 110.
		List<ScoredCluster> info = m.getInfo("chr1",
				List.of(new ScoredPeak(110, 5), new ScoredPeak(600, 5), new ScoredPeak(900, 5)), 40);
		ScoredCluster first = info.get(0);
		assertEquals(1, first.getChIP(0));
		assertEquals(1, first.getChIP(1));
		assertEquals(2, first.getTotChIP());
		assertEquals(1, first.getTotWatson());
		assertEquals(1, first.getTotCreek());
		// radius 50: control reads 100 and 120 in [60, 160) give 2 * 40 / 100
		assertEquals(0.8, first.getNoise(), 1e-9);
		// radius 50: one read gives 0.4, above the whole chromosome's 3 * 40 / 1000
		assertEquals(0.4, info.get(1).getNoise(), 1e-9);
		// no control read near: the whole chromosome
		assertEquals(0.12, info.get(2).getNoise(), 1e-9);
	}
}
