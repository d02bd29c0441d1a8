/*
 * Parses the command line into PeakCallerOpts. On a parse error it prints the message and usage
 * and exits with status 1; otherwise it hands every option to Dispatcher.run.
 */
package belvirix;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

public class PeakCaller {

	public static void main(String[] args) throws Exception {
		PeakCallerOpts o = new PeakCallerOpts();
		JCommander cmd = new JCommander(o);
		try{cmd.parse(args);}
		catch(ParameterException e){
			System.out.println(e.getMessage());
			cmd.usage();
			System.exit(1);
		}
		Dispatcher.run(o.chip, o.control, o.out, o.name, o.fraglen, o.minq, o.sigma, o.templ, o.bed, o.zscore,
				o.chunk, o.win, o.wlen, o.pvalue, o.ratio);
	}
}
