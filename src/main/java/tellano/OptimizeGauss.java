/*
 * Fits the mean and variance of a discrete Gaussian on 0..len-1 to weighted counts by coordinate
 * ascent. The counts enter only through their weighted mean and variance, which eval turns into
 * the count-weighted mean log-probability and its two partial derivatives. fitGradDescSepMults
 * alternates steps along mu and sigma2, each with its own multiplier. A multiplier doubles after
 * an accepted step and halves after a rejected one. The search stops when a rejected step was
 * smaller than that coordinate's tolerance.
 */
package tellano;

public class OptimizeGauss {

    //training termination criterium
    private static final double MU_ERR = 0.01;
    private static final double SIGMA_ERR = 0.1;
	private static final double MAX_ITER = 100000;
    
    public enum TrainingType {
    	ONLY_MU,
    	ONLY_SIGMA2,
    	DEFAULT
    }

    public static double[] fitGradDescSepMults(double[] counts, double initMu, double initVar) {
    	return fitGradDescSepMults(counts, initMu, initVar, TrainingType.DEFAULT, false);
    }
    
    public static double[] fitGradDescSepMults(double[] counts, double initMu, double initVar, TrainingType type, boolean output){
        int len = counts.length;
        if (!domainCheck(initMu,initVar,len))
            throw new RuntimeException("Initial point outside admissible domain for optimization procedure.");
        double maxVar = 100.0*len*len;
        //compute estimated mean and variance:
        double tot = 0;
        double sampleAvg = 0;
        double sampleVar = 0;
        
        for (int i=0; i<counts.length; i++) {
            double count = counts[i];
            tot+=count;
            sampleAvg+=count*i;
            sampleVar+=count*i*i;
        }
        sampleAvg/=tot;
        // Weighted variance via E[i^2]-mean^2. tot must be nonzero or both results become NaN.
        sampleVar=sampleVar/tot-sampleAvg*sampleAvg;
        
        double[] pars = new double[]{initMu,initVar};
        double[] gradient = new double[2];
        double[] values = eval(sampleAvg, sampleVar, pars[0], pars[1], len);
        
        double[] MAX_ERRORS = new double[]{MU_ERR, SIGMA_ERR};
        
        double score = values[0];
        gradient[0] = values[1];
        gradient[1] = values[2];
        // Multipliers of 1/|gradient| make each first step move its parameter by exactly one unit
        // uphill.
        double[] mults = new double[]{Math.abs(1/gradient[0]),Math.abs(1/gradient[1])};
        if (output) {
            System.out.println("Initial mu: "+pars[0]);
            System.out.println("Initial sigma2: "+pars[1]);
            System.out.println("Initial partial derivative wrt mu: "+gradient[0]);
            System.out.println("Initial partial derivative wrt sigma2: "+gradient[1]);
            System.out.println("Initial multiplier for mu: "+mults[0]);
            System.out.println("Initial multiplier for sigma2: "+mults[1]);
        }
        int parIdx = 0;
        boolean converged = false;
        int iter = 0;
        for (; iter<MAX_ITER; iter++) {
        	// With ONLY_MU or ONLY_SIGMA2, the other coordinate's turns are skipped but still
        	// counted as iterations, since parIdx flips every pass.
        	if (type==TrainingType.DEFAULT || ((type==TrainingType.ONLY_MU && parIdx==0) || (type==TrainingType.ONLY_SIGMA2 && parIdx==1))) {
	            double[] newPars = pars.clone();
	            newPars[parIdx]+=mults[parIdx]*gradient[parIdx];
	            // A proposal failing domainCheck keeps score at negative infinity, so it is
	            // rejected and the multiplier halved.
	            double[] newValues = new double[]{Double.NEGATIVE_INFINITY, Double.NaN, Double.NaN};           //initialize to very bad values
	            if (domainCheck(newPars[0],newPars[1],len)){
	                if (newPars[1]<0)
	                    newPars[1]=0;
	                else if (newPars[1]>=maxVar)
	                	newPars[1]=maxVar;
	                newValues = eval(sampleAvg, sampleVar, newPars[0], newPars[1],len);
	            }
	            double newScore = newValues[0];
	            if (output) {
	                if (parIdx==0)
	                    System.out.println("Moving along mu");
	                else
	                    System.out.println("Moving along sigma");
	                System.out.println("oldMu: "+pars[0]+" oldSigma: "+Math.sqrt(pars[1])+" newScore: "+score+" mult: "+
	                    mults[parIdx]+" gradient: "+gradient[parIdx]);
	                System.out.println("newMu: "+newPars[0]+" newSigma: "+Math.sqrt(newPars[1])+" newScore: "+newScore);
	            }
	            if (newScore>score) {
	                mults[parIdx]*=2;
	                score = newScore;
	                pars = newPars;
	                gradient[0] = newValues[1];
	                gradient[1] = newValues[2];
	            }
	            else {
	                // Converges on the first rejected step shorter than 0.01 for mu or 0.1 for
	                // sigma2. The rejected step itself is discarded.
	                if (Math.abs(pars[parIdx]-newPars[parIdx])<MAX_ERRORS[parIdx]){
	                    converged = true;
	                    break;
	                }
	                mults[parIdx]/=2;
	            }
        	}            
            parIdx = 1-parIdx;
        }
        if (!converged) {
            if(iter==MAX_ITER)
                throw new RuntimeException("Gradient descent failed to converge: too many iterations");
        }
        // Returns mean, variance and the matching normalizer.
        return new double[]{pars[0], pars[1], getNorm(pars[0],pars[1],counts.length)};
    }
    
    
    /**
     * Allows a mean outside 0..len-1 only within five standard deviations of the nearest end, e.g.
     * with len 10 and variance 0.25, mu=-2 passes (4 deviations) and mu=-3 fails (6). Inside the
     * range any variance passes.
     */
    private static boolean domainCheck(double mu, double var, int len) {
        if (mu<0)
            return -mu/Math.sqrt(var)<=5;
        else if(mu>len-1)
            return (mu-len+1)/Math.sqrt(var)<=5;
        return true;
    }
    
    /**
     * Score is -(estVar+(estMu-mu)^2)/(2var)-ln(Z), the count-weighted mean log-probability. The
     * derivatives in mu and var use the Gaussian-weighted mean offset and mean squared offset from
     * the sums below.
     */
    private static double[] eval(double estMu, double estVar, double mu, double var, int len) {
        double main = estVar + (estMu-mu)*(estMu-mu);
        double expSum = 0;
        double iExpSum = 0;
        double iiExpSum = 0;
        for (int i=0; i<len; i++) {
            double dist = i-mu;
            double exp = Math.exp(-dist*dist/(2*var));
            expSum+=exp;
            iExpSum+=exp*dist;
            iiExpSum+=exp*dist*dist;
        }
        return new double[]{-main/(2*var)-Math.log(expSum),
                (estMu-mu-iExpSum/expSum)/var,
                (main-iiExpSum/expSum)/(2*var*var)};
    }
    
    //computes normalization constant for discrete Gaussian distribution
    public static double getNorm(double mu, double sigma, int len){
        // The parameter named sigma is a variance, as in getP and getPSlow.
        double sum = 0;
        for (int i=0; i<len; i++) {
            double dist = i-mu;
            sum+=Math.exp(-dist*dist/(2*sigma));
        }
        return sum;
    }
    
    /**
     * Uses a precomputed normalizer, whereas getPSlow recomputes it with a full pass over len on
     * every call.
     */
    public static double getP(int i, double mu, double sigma, double norm) {
        double dist = i-mu;
        return Math.exp(-dist*dist/(2*sigma))/norm;
    }
    
    public static double getPSlow(int i, double mu, double sigma, int len){
        double dist = i-mu;
        double norm = getNorm(mu,sigma,len);
        return Math.exp(-dist*dist/(2*sigma))/norm;
    }
    
    
}
