/*
 * Scores how much better one peak plus noise explains a profile window than noise alone. run reads
 * positions and values from prefix.dat and the peak's mean, variance and weight from prefix.txt.
 * It copies the 2*win+1 values centered on the rounded mean and prints the difference between the
 * two trained models' log-likelihoods.
 */
package tellano;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScorePCCPlot {

	public static void main(String[] args) throws Exception {
		SPCCOpts options = new SPCCOpts();
		JCommander cmd = new JCommander(options);
		try{cmd.parse(args);}
		catch(ParameterException e){
			System.out.println(e.getMessage());
			cmd.usage();
			System.exit(1);
		}
		run(options.prefix,options.win);
	}
	
	public static void run(String prefix, int win) throws Exception{
		String datPath = prefix+".dat";
		String txtPath = prefix+".txt";
		PCC pcc = parsePCC(datPath);
		PM peakModel = parsePeakModel(txtPath);
		// Example: data start 100, mu 500.4 and win 146 give positions 354..646, array indices
		// 254..546 and a window mean of 146.4. The window must lie inside the data.
		int middle = (int)Math.round(peakModel.mu);
		int subpccStart = middle-win;
		double[] subpcc = new double[2*win+1];
		int j=0;
		for(int i=middle-win-pcc.start;i<=middle+win-pcc.start;i++)
			subpcc[j++]=pcc.data[i];
		double subMu = peakModel.mu-subpccStart;
		double subSigma2 = peakModel.sigma2;
		double subP = peakModel.p;
		System.out.println(score(subpcc, subMu, subSigma2, subP));
	}
	
	/**
	 * A positive result means the peak model fits better. The noise-only model has no peaks, so
	 * training leaves its single coefficient at one.
	 */
	public static double score(double[] pcc, double initMu, double initSigma2, double initP){
		MixtureModel peakModel = new MixtureModel(pcc.length, new double[]{initMu}, new double[]{initSigma2}, new double[]{initP});
		peakModel.train(pcc, false);
		double peakLogLik = peakModel.getLogLik(pcc);
		MixtureModel noPeakModel = new MixtureModel(pcc.length, new double[0], new double[0], new double[0]);
		noPeakModel.train(pcc, false);
		double noPeakLogLik = noPeakModel.getLogLik(pcc);
		return peakLogLik-noPeakLogLik;
	}
		
	private static PCC parsePCC(String datPath) throws FileNotFoundException, IOException{
		BufferedReader reader = new BufferedReader(new FileReader(datPath));
		reader.readLine(); //throw away header
		
		String line;
		int start=0;
		List<Double> values = new ArrayList<Double>();
		while((line=reader.readLine())!=null){
			String[] args = line.split("\t");
			// Only the first data row's first column is read, as the start position. Later rows
			// contribute just their second column, in file order.
			if (values.isEmpty())
				start = Integer.parseInt(args[0]);
			values.add(Double.parseDouble(args[1]));
		}
		reader.close();
		double[] data = new double[values.size()];
		for(int i=0;i<data.length;i++)
			data[i]=values.get(i);
		return new PCC(data, start);
	}
	
	private static PM parsePeakModel(String txtPath) throws FileNotFoundException, IOException {
		BufferedReader reader = new BufferedReader(new FileReader(txtPath));
		
		String line;
		
		while((line=reader.readLine())!=null){
			// The line after the marker holds tab-separated name:value fields, read as mean,
			// variance and weight in that order.
			if (line.startsWith("Fragment peak:")){
				line = reader.readLine();
				String[] preArgs = line.split("\t");
				double mu = getValue(preArgs[0]);
				double sigma2 = getValue(preArgs[1]);
				double p = getValue(preArgs[2]);
				reader.close();
				return new PM(mu, sigma2, p);
			}
		}
		reader.close();
		throw new RuntimeException("unable to parse .txt file!!!");
	}
	
	private static double getValue(String s) {
		// Keeps the text between the first and second colon.
		return Double.parseDouble(s.split(":")[1]);
	}
	
	
	private static class PM{
		double mu, sigma2, p;
		public PM(double mu, double sigma2, double p){
			this.mu=mu;
			this.sigma2=sigma2;
			this.p=p;
		}
	}
	
	private static class PCC{
		double[] data;
		int start;
		public PCC(double[] data, int start){
			this.data=data;
			this.start=start;
		}
	}

}
