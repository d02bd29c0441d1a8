/*
 * Checks utility classes through files in a temporary folder. BEDParser and BEDWriter are tested
 * by a parse and write round trip, WIGprinter by how it handles zeros, and MultiFastaReader by its
 * offsets per record. Misc.censor is tested directly on an int array.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bedSkipsMalformedLineAndWritesColumnsBack() throws Exception {
		File in = tmp.newFile("in.bed");
		// Only the first and last lines are expected to survive parsing. The test expects a '-'
		// strand to read as false, and the written lines to keep the columns each interval was
		// read with.
		Files.writeString(in.toPath(), "chr1\t10\t20\tpeak\t2.5\t-\nchr2 5 x\nchr3\t9\t4\nchr2\t30\t40\n");
		List<BEDInterval> inters = BEDParser.parse(in.getPath());
		assertEquals(2, inters.size());
		assertFalse(inters.get(0).getStrand());

		File out = new File(tmp.getRoot(), "out.bed");
		BEDWriter.writeAll(out.getPath(), inters);
		assertEquals(List.of("chr1\t10\t20\tpeak\t2.5\t-", "chr2\t30\t40"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void wigLeavesOutZeroRunAndRestartsBlock() throws Exception {
		File f = new File(tmp.getRoot(), "t.wig");
		WIGprinter wig = new WIGprinter(f.getPath());
		wig.setChr("chr1");
		// The expected output keeps two zeros after 5 and leaves out the rest of the run. A new
		// fixedStep block then starts at position 7.
		double[] points = { 5, 0, 0, 0, 0, 0, 7 };
		for (int i = 0; i < points.length; i++) {
			wig.printPoint(i + 1, points[i]);
		}
		wig.close();
		assertEquals(List.of("track type=wiggle_0 name=wiggle_track", "fixedStep chrom=chr1 start=1 step=1", "5.0",
				"0.0", "0.0", "fixedStep chrom=chr1 start=7 step=1", "7.0"), Files.readAllLines(f.toPath()));
	}

	@Test
	public void fastaOffsetsRestartPerRecord() throws Exception {
		File f = tmp.newFile("t.fa");
		Files.writeString(f.toPath(), ">a\nACGT\nAC\nG\n>b\nTT\nT\n");
		MultiFastaReader r = new MultiFastaReader(f.getPath());
		// Offsets count the bases since the record's header and restart at 0 for record b.
		String[] expected = { "a 0 ACGT", "a 4 AC", "a 6 G", "b 0 TT", "b 2 T" };
		for (String e : expected) {
			assertTrue(r.next());
			assertEquals(e, r.getChr() + " " + r.getStart() + " " + r.getChunk());
		}
		assertFalse(r.next());
	}

	@Test
	public void censorCapsByMode() {
		// Expected results: 9 becomes 6 in the first call, 4 and 6 become 3 in the second, and the
		// third call changes nothing.
		int[] data = { 2, 4, 9, 1 };
		Misc.censor(data, 1.5, 0);
		assertArrayEquals(new int[] { 2, 4, 6, 1 }, data);
		Misc.censor(data, 3, 1);
		assertArrayEquals(new int[] { 2, 3, 3, 1 }, data);
		Misc.censor(data, 1, 2);
		assertArrayEquals(new int[] { 2, 3, 3, 1 }, data);
	}
}
