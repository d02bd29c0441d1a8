/*
 * Fits discrete Gaussian peaks plus one noise component built from Uniform to a weighted profile
 * by expectation-maximization. train alternates two steps. inferCountsFromModel splits each
 * position's value among the components in proportion to their weighted probabilities.
 * inferModelFromCounts turns those split counts into new mixing coefficients and refits each
 * Gaussian with OptimizeGauss. The mixCoeff array and the Gaussian objects are held by reference
 * and updated in place.
 */
package tellano;

import tellano.OptimizeGauss.TrainingType;

public class MixtureModel {

    final DiscreteGaussian[] peakModels;
    final TrainingType[] tTypes;
    final Uniform noiseModel;
    final double[] mixCoeff;
    double noiseMixCoeff;
    
    final int modNum;
    final int len;
    
    //training termination criterium
    private static final double MU_ERR = 0.01;
    private static final double SIGMA_ERR = 0.1;
    private static final double MAX_ITER = 100000;

    public MixtureModel(DiscreteGaussian[] peakModels, double[] mixCoeff){
    	// The array created for this(...) is the same one stored in tTypes, so filling it here
    	// sets every peak's training type to DEFAULT.
    	this(peakModels, mixCoeff, new TrainingType[peakModels.length]);
        for (int i=0; i<tTypes.length; i++)
        	tTypes[i] = TrainingType.DEFAULT;
    }
    
    public MixtureModel(DiscreteGaussian[] peakModels, double[] mixCoeff, TrainingType[] ttps){
        if (peakModels.length != mixCoeff.length)
        	throw new RuntimeException("mixing coefficients are not as many as the mixture models");
        // Reads peakModels[0], so at least one peak is required here, and every peak must share
        // this length.
        len = peakModels[0].getLen();
        for (int i=1; i<peakModels.length; i++)
            if (peakModels[i].getLen() != len)
            	throw new RuntimeException("The mixture models are defined on array of different lengths");
        double sum = 0;
        for (double d : mixCoeff)
            sum+=d;
        if (sum>1)
        	throw new RuntimeException("The initial values of the mixing coefficients sum up to more than one.");
        this.noiseMixCoeff = 1-sum;
        this.peakModels = peakModels;
        this.mixCoeff = mixCoeff;
        modNum = peakModels.length;
        this.noiseModel = new Uniform(len);
        this.tTypes = ttps;
    }
    
    /**
     * Builds fresh Gaussians from the given means and variances. Empty arrays give a noise-only
     * model with noiseMixCoeff 1.
     */
    public MixtureModel(int len, double[] initMu, double[] initSigma2s, double[] mixCoeff) {
        double sum = 0;
        for (double d : mixCoeff)
            sum+=d;
        if (sum>1)
        	throw new RuntimeException("The initial values of the mixing coefficients sum up to more than one.");
        
        this.modNum = initMu.length;
        this.mixCoeff = mixCoeff;
        peakModels = new DiscreteGaussian[modNum];
        for (int i=0; i<modNum; i++) 
            peakModels[i]=new DiscreteGaussian(initMu[i],initSigma2s[i],len);
        this.noiseModel = new Uniform(len);
        this.noiseMixCoeff = 1-sum;
        this.tTypes = new TrainingType[modNum];
        for (int i=0; i<tTypes.length; i++)
        	tTypes[i] = TrainingType.DEFAULT;
        this.len = len;
    }
    
    public void train(double[] crossCorr, boolean output){
        // One row per peak plus a final row for noise, each as long as the profile.
        double[][] inferredCounts = new double[modNum+1][crossCorr.length];
        double[][] oldParams = new double[modNum][2];
        boolean converged = false;

        if (output) printArray(crossCorr);
        double lastLogLik = getLogLik(crossCorr);
        // Stops once an M-step moves no mean by more than MU_ERR and no variance by more than
        // SIGMA_ERR. A model with no peaks converges after the first pass.
        for (int iter=0; !converged && iter<MAX_ITER; iter++) {
            inferCountsFromModel(inferredCounts, crossCorr);
            if (output) {
                System.out.println(this.toString());
                System.out.println("logLik:\t"+lastLogLik);
                for (int m = 0; m<modNum+1; m++) {
                    System.out.println("Peak "+m+" counts:");
                    printArray(inferredCounts[m]);
                }
            }
            for (int m=0; m<modNum; m++) {
                DiscreteGaussian peak = peakModels[m];
                oldParams[m][0] = peak.getMu();
                oldParams[m][1] = peak.getSigma2();
            }
            inferModelFromCounts(inferredCounts);
            converged = true;
            for (int j=0; j<modNum; j++) {
                DiscreteGaussian m = peakModels[j];
                if (!converged || Math.abs(m.getMu()-oldParams[j][0])>MU_ERR || Math.abs(m.getSigma2()-oldParams[j][1])>SIGMA_ERR)
                    converged=false;
            }
            // The log-likelihood only feeds the printed warning and does not affect convergence.
            double newLogLik = getLogLik(crossCorr);
            if (output && newLogLik<lastLogLik)
                System.out.println("WARNING!! DECREASE IN TOTAL LOG LIKELIHOOD!!");
            lastLogLik = newLogLik;
        }
        if (!converged)
            throw new RuntimeException("System not converged");
    }
    
    /**
     * E-step example: crossCorr[pos]=10, a peak with weight 0.5 and probability 0.3 (product
     * 0.15), and noise giving 0.05 make pSum 0.2, so the peak row gets 7.5 and the noise row 2.5.
     * If every component gives zero, the division yields NaN.
     */
    public void inferCountsFromModel(double[][] inferredCounts, double[] crossCorr){
        for (int pos = 0; pos<crossCorr.length; pos++) {
            double pSum = 0;
            int m=0;
            for (; m<modNum; m++) {
                inferredCounts[m][pos]=mixCoeff[m]*peakModels[m].getP(pos);
                pSum+=inferredCounts[m][pos];
            }
            // After the loop m equals modNum, so this writes the noise row.
            inferredCounts[m][pos]=noiseMixCoeff*noiseModel.getP(pos);
            pSum+=inferredCounts[m][pos];
            for (m=0; m<modNum+1; m++)
                inferredCounts[m][pos]*=crossCorr[pos]/pSum;
        }
    }
    
    public double getLogLik(double[] crossCorr){
        return getLogLik(crossCorr,0); 
    }
    
    /**
     * Sums crossCorr[i] times the log of the mixture probability at position i+start. start shifts
     * model positions relative to the profile, and crossCorr needs at least len entries.
     */
    public double getLogLik(double[] crossCorr, int start){
        double sum = 0;
        for (int i=0;i<len;i++) {
            double totP = 0;
            for(int j=0;j<modNum;j++) 
                totP+=mixCoeff[j]*peakModels[j].getP(i+start);
            totP+=noiseMixCoeff*noiseModel.getP(i+start);
            sum+=crossCorr[i]*Math.log(totP);
        }
        return sum;
    }
    
    public void inferModelFromCounts(double[][] inferredCounts){
        inferModelFromCounts(inferredCounts,false);
    }
    
    /**
     * M-step: each component's coefficient becomes its share of the total count over the first len
     * positions, e.g. totals 30 and 10 give 0.75 and 0.25. Unless trainOnlyPriors is set, each
     * peak is then refit from its own count row, starting at its current parameters.
     */
    public void inferModelFromCounts(double[][] inferredCounts, boolean trainOnlyPriors){
        double[] totCounts = new double[inferredCounts.length];
        for (int i=0; i<len; i++) 
            for (int j=0; j<inferredCounts.length; j++)
                totCounts[j]+=inferredCounts[j][i];
        double totCount = 0;
        for(double d : totCounts)
            totCount+=d;
        int j = 0;
        for (; j<modNum; j++)
            mixCoeff[j]=totCounts[j]/totCount;
        noiseMixCoeff = totCounts[j]/totCount;
        if (!trainOnlyPriors)
            for (int i=0; i<modNum; i++) {
                DiscreteGaussian m = peakModels[i];
                double[] newParams;
				try {
					// Only mean and variance are used here. The third returned value, the
					// normalizer, is ignored because updateParameters recomputes it.
					newParams = OptimizeGauss.fitGradDescSepMults(inferredCounts[i], m.getMu(), m.getSigma2(), tTypes[i], false);
				}
				catch(RuntimeException e) {
					System.out.println("Gradient descent failed");
					throw e;
				}
                m.updateParameters(newParams[0],newParams[1]);
            }    
    }
    
    @Override
    public String toString(){
        String t = "\t";
        String header = "";
        String secondLine = "";
        int j=0;
        for (; j<modNum; j++) {
            DiscreteGaussian m = peakModels[j];
            header+="<mixCoeff_"+j+">"+t+"<mu_"+j+">"+t+"<sigma_"+j+">"+t;
            secondLine+=mixCoeff[j]+t+m.getMu()+t+m.getSigma2()+t;
        }
        header+="<mixCoeff_"+j+">"+"\n";
        secondLine+=noiseMixCoeff;
        return header+secondLine;
    }
    
    private void printArray(double[] crossCorr){
        String result = crossCorr[0]+"";
        for(int i=1; i<crossCorr.length; i++)
            result+="\t"+crossCorr[i];
        System.out.println(result);
    }
    
    public Object[] getComponent(int i){
        return new Object[]{peakModels[i],mixCoeff[i]};
    }
    
    public int size() {
        return peakModels.length;
    }
    
    /**
     * Log-likelihood of the profile under an even spread over its positions, -total*ln(n), e.g.
     * {1,3} gives -4*ln2, about -2.77.
     */
    public static double getUnifLogLik(double[] pcc) {
        double sum=0;
        for (double d : pcc)
            sum+=d;
        return -sum*Math.log(pcc.length);
    }
}
