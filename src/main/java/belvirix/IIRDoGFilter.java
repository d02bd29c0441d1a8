/*
 * Approximates a difference of Gaussians by running two recursive Gaussian filters on float
 * buffers and subtracting the second result from the first. The constructor measures the impulse
 * response to fill in the sum and two-norm. filter reuses preallocated buffers, so len must not
 * exceed maxLen.
 */
package belvirix;

import java.util.Arrays;

public class IIRDoGFilter implements Filter {
  private RecGaussFilter filter1;
  private RecGaussFilter filter2;
  
  private float[] bufferX;
  private float[] bufferY;
  private float[] bufferZ;

  private final double sum;
  private final double twoNorm;
  
  @Override
  public void filter(double[] input, double[] output, int len) {
    // Precision drops to float here, and a len above maxLen throws ArrayIndexOutOfBoundsException.
    for (int i=0;i<len;i++) bufferX[i] = (float) input[i];

    applyDoG(bufferX,bufferY,bufferZ);
    
    for (int i=0;i<len;i++) output[i] = bufferZ[i];
    for (int i=len;i<output.length;i++) output[i] = 0;
    // The buffers are handed whole to the filters, so zeroing them keeps leftovers from a longer
    // earlier input out of the next call.
    cleanBuffers();
  }
  
  @Override
  public double getSum() {
    return sum;
  }

  @Override
  public double get2Norm() {
    return twoNorm;
  }
  
  public IIRDoGFilter(double sigma1, double sigma2, int maxLen) {
    filter1 = new RecGaussFilter(sigma1);
    filter2 = new RecGaussFilter(sigma2);
    
    bufferX = new float[maxLen];    
    bufferY = new float[maxLen];
    bufferZ = new float[maxLen];
    
    // A unit impulse is centred in a window of 2*(int)(5*sigma2)+1 samples, so the measured
    // response is cut off at that width.
    int testHLen = (int) (5 * sigma2);
    float[] test = new float[2*testHLen+1];
    float[] test2 = new float[2*testHLen+1];
    float[] test3 = new float[2*testHLen+1];
    test[testHLen] = 1;
    applyDoG(test, test2, test3);
    
    double currSum = 0;
    double sqrd2Norm = 0;
    for (float f : test3) {
      currSum += f;
      sqrd2Norm += (f*f);
    }

    sum = currSum;
    twoNorm = Math.sqrt(sqrd2Norm);
    
    System.out.println("Two norm of the filter: " + twoNorm);
    System.out.println("Sum of the filter: " + sum);
  }
  
  private void applyDoG(float[] input, float[] buffer, float[] output) {
    filter1.applyN(0, input, output);
    filter2.applyN(0, input, buffer);
    
    for (int i = 0; i < output.length; i++){
      output[i] -= buffer[i];
    }    
  }
  
  private void cleanBuffers(){
    Arrays.fill(bufferX,0);
    Arrays.fill(bufferY,0);
    Arrays.fill(bufferZ,0);
  }
  
}
