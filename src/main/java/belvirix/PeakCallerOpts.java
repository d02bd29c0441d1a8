/*
 * Command-line options parsed by JCommander, with their defaults; -chip and -name are required.
 * PeakCallerTest expects an empty -fraglen list to give a shift of 73 for every ChIP file and a
 * single value of 200 to give 100 for each. A list whose size is neither one nor the file count
 * throws. -minq defaults to one entry of 0, and -win to an empty list.
 */
package belvirix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.beust.jcommander.Parameter;

class PeakCallerOpts {
	@Parameter(names="-chip", description="ChIP alignment files (SAM/BAM), comma separated", required=true)
	List<String> chip;

	@Parameter(names="-control", description="Control alignment file (SAM/BAM)")
	String control;

	@Parameter(names="-out", description="Output folder")
	String out=".";

	@Parameter(names="-name", description="Project name, the prefix of the output files", required=true)
	String name;

	@Parameter(names="-fraglen", description="Fragment lengths: none, one, or one per ChIP file", converter=DoubleConverter.class)
	List<Double> fraglen=new ArrayList<Double>();

	@Parameter(names="-minq", description="Minimum mapping qualities: one, or one per ChIP file")
	List<Integer> minq=new ArrayList<Integer>(Arrays.asList(0));

	@Parameter(names="-sigma", description="Standard deviation of the smoothing template")
	double sigma=5;

	@Parameter(names="-templ", description="Template: 0 Gaussian, 1 Mexican hat, 2 DoG (IIR); 3, 4, 5 the same as FIR")
	int templ=0;

	@Parameter(names="-bed", description="BED file of the regions to analyse")
	String bed;

	@Parameter(names="-zscore", description="Minimum z-score of a peak")
	double zscore=3;

	@Parameter(names="-chunk", description="Chunk size")
	int chunk=1000000;

	@Parameter(names="-win", description="Window lengths of the control noise model (-1: whole chromosome)")
	List<Integer> win=new ArrayList<Integer>();

	@Parameter(names="-wlen", description="Window length around a peak for the read counts")
	int wlen=200;

	@Parameter(names="-pvalue", description="Maximum Poisson p-value (with a control)")
	double pvalue=0.001;

	@Parameter(names="-ratio", description="Minimum ratio between the reads of the two strands")
	double ratio=0;
}
