/*
 * Discrete Gaussian on the integer positions 0..len-1. Each position gets
 * exp(-(i-mu)^2/(2*sigma2)) divided by the sum of those weights, so probabilities over the range
 * add to one.
 */
package tellano;

public class DiscreteGaussian implements DiscreteModel, Cloneable{
    
    private int len;
    private double norm;
    
    private double mu;
    private double sigma2;
    
    public DiscreteGaussian(double mu, double sigma2, int len){
        this.mu = mu;
        this.sigma2 = sigma2;
        this.len = len;
        this.norm = getNorm();
    }
    
    public void updateParameters(double newMu, double newSigma) {
        this.mu = newMu;
        this.sigma2 = newSigma;
        this.norm = getNorm();
    }

    public double getP(int i){
        if (i<0 || i>=len)
            return 0;
        double dist = i-mu;
        // Example: len=3, mu=1, sigma2=1 gives weights 0.607, 1 and 0.607, which sum to 2.213, so
        // getP(1) is about 0.452.
        return Math.exp(-dist*dist/(2*sigma2))/norm;
    }
    
    private double getNorm(){
        double sum = 0;
        for (int i=0; i<len; i++) {
            double dist = i-mu;
            sum+=Math.exp(-dist*dist/(2*sigma2));
        }
        return sum;
    }

    public Object clone(){
        return new DiscreteGaussian(mu, sigma2, len);
    }
    
    public double getMu() {
        return mu;
    }
    
    public double getSigma2() {
        return sigma2;
    }
    
    int getLen() {
        return len;
    }
}
