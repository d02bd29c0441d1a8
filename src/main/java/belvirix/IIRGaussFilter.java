/*
 * Wraps one recursive Gaussian filter whose variant is chosen by mode and filters through
 * preallocated float buffers; len must not exceed maxLen.
 */
package belvirix;

import java.util.Arrays;

public class IIRGaussFilter implements Filter {

  private RecGaussFilter filter;
  private int mode;

  private float[] bufferX;
  private float[] bufferY;

  private final double sum;
  private final double twoNorm;

  @Override
  public void filter(double[] input, double[] output, int len) {
    for (int i=0;i<len;i++) bufferX[i] = (float) input[i];

    applyMode(bufferX,bufferY);
    double mult = 1;
    // Mode 2 output is sign-flipped; every other mode passes through unchanged.
    if (mode == 2) mult = -1;

    for (int i=0;i<len;i++) output[i] = mult*bufferY[i];
    for (int i=len;i<output.length;i++) output[i] = 0;
    // Clears the buffers so the next call starts from zeros.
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

  public IIRGaussFilter(double sigma, int maxLen, int mode) {
    filter = new RecGaussFilter(sigma);
    this.mode = mode;

    bufferX = new float[maxLen];
    bufferY = new float[maxLen];

    int testHLen = (int) (5 * sigma);
    float[] test = new float[2*testHLen+1];
    test[testHLen] = 1;
    // The impulse response is computed in place on one array, and sum and twoNorm are taken from
    // it over 2*(int)(5*sigma)+1 samples.
    applyMode(test,test);

    double currSum = 0;
    double sqrd2Norm = 0;

    for (float f : test) {
      currSum += f;
      sqrd2Norm += (f*f);
    }

    sum = currSum;
    twoNorm = Math.sqrt(sqrd2Norm);
  }

  private void applyMode(float[] input, float[] output) {
    filter.applyN(mode, input, output);
  }

  private void cleanBuffers(){
    Arrays.fill(bufferX,0);
    Arrays.fill(bufferY,0);
  }

}
