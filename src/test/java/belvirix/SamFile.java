/*
 * Builds SAM text with one chr1 header line of the given length. Each appended read is unpaired
 * and 36M, with flag 16 when reverse. Its POS is chosen so that its 5' end falls at the given
 * 0-based position.
 */
package belvirix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes a SAM file of 36-base reads on one chromosome, each placed by its 0-based 5' end.
 */
class SamFile {
	private final StringBuilder sam;
	private int n = 0;

	SamFile(int chrLen) {
		sam = new StringBuilder("@HD\tVN:1.6\tSO:unsorted\n@SQ\tSN:chr1\tLN:" + chrLen + "\n");
	}

	SamFile read(int fivePrime, boolean reverse, int mapq) {
		// Forward: 1-based POS is fivePrime + 1. Reverse: the last aligned base is start + 35 =
		// fivePrime + 1. Example: 300 gives start 266 and end 301.
		int start = reverse ? fivePrime - 34 : fivePrime + 1;
		sam.append("r" + n++ + "\t" + (reverse ? 16 : 0) + "\tchr1\t" + start + "\t" + mapq
				+ "\t36M\t*\t0\t0\t" + "A".repeat(36) + "\t*\n");
		return this;
	}

	SamFile reads(int count, int fivePrime, boolean reverse) {
		for (int i = 0; i < count; i++) {
			read(fivePrime, reverse, 60);
		}
		return this;
	}

	String write(File dir, String name) throws IOException {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), sam);
		return f.getPath();
	}
}
