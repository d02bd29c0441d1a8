/*
 * JCommander options: window radius around the peak and the input file prefix.
 */
package tellano;

import com.beust.jcommander.Parameter;

class SPCCOpts {
	@Parameter(names="-win", description="Window radius around the peak")
	int win=146;
	
	@Parameter(names="-prefix", description="Path to the .dat and .txt files without the extension", required=true)
	String prefix;
}
