/*
 * Builds odd-length FIR kernels and applies them by direct sliding sums whose edges are truncated.
 * Each kernel generator sets the half-width to (int)(5*sqrt(variance)). The get...Filter wrappers
 * pass sigma squared as the variance and the centre index as hLen. The constructor caches the
 * kernel's sum and two-norm once so that callers can read them.
 */
package belvirix;

import java.util.Arrays;

public class FIRFilter implements Filter {

  /**
   * Adds into output rather than overwriting it. For each i the tap range j is clipped so that i+j
   * stays in [0,seqLen), which treats samples outside the sequence as zero. For example, with
   * seqLen 10, convKernMid 2 and i 0, j runs 0..2 and uses kernel taps 2..4.
   */
  public static void addConvolve(double[] input, int seqLen,
      double[] output, double[] convKern, int convKernMid)
  {
    int min, max;
    for (int i = 0; i < seqLen; i++) {
      min = -i;
      max = seqLen - i;

      if (min < -convKernMid) min = -convKernMid;
      if (max > convKernMid + 1) max = convKernMid + 1;

      for (int j = min; j < max; j++)
        output[i] += input[i + j] * convKern[convKernMid + j];
    }

  }

  public static void convolve(double[] input, int seqLen,
      double[] output, double[] convKern, int convKernMid)
  {
    // Only the first seqLen outputs are cleared, because addConvolve accumulates into them.
    Arrays.fill(output,0,seqLen,0.0);
    addConvolve(input,seqLen,output,convKern,convKernMid);
  }

  public static void twoNormalize(double[] kernel) {
    double currTwoNorm = getTwoNorm(kernel);
    for (int i = 0; i < kernel.length; i++) {
      // An all-zero kernel has norm 0, so every entry becomes NaN.
      kernel[i] /= currTwoNorm;
    }
  }

  public static double getTwoNorm(double[] kernel) {
    double sum = 0;
    for (double k : kernel) {
      sum += k * k;
    }
    return Math.sqrt(sum);
  }

  public static FIRFilter getGaussFilter(double sigma) {
    double[] currKer = FIRFilter.getGauss(sigma * sigma);
    // The generators always return odd lengths, so this is the centre index: for sigma 2 the
    // length is 21 and hLen is 10.
    int hLen = (currKer.length - 1) / 2;

    return new FIRFilter(currKer, hLen);
  }
  public static FIRFilter getMexHatFilter(double sigma) {
    double[] currKer = FIRFilter.getMexHat(sigma * sigma);
    int hLen = (currKer.length - 1) / 2;

    return new FIRFilter(currKer, hLen);
  }
  public static FIRFilter getEdgeDetectorFilter(double sigma) {
    double[] currKer = FIRFilter.getEdgeDetector(sigma * sigma);
    int hLen = (currKer.length - 1) / 2;

    return new FIRFilter(currKer, hLen);
  }
  
  public static FIRFilter getDoGFilter(double sigma1, double sigma2) {
    double[] currKer = FIRFilter.getDoG(sigma1 * sigma1, sigma2 * sigma2);
    int hLen = (currKer.length - 1) / 2;

    return new FIRFilter(currKer, hLen);
  }
  
  public static double[] getMexHat(double variance) {
    int mid = (int) (5 * Math.sqrt(variance));
    int len = 2 * mid + 1;

    double[] kernel = new double[len];

    for (int i = 0; i < len; i++) {
      int dist = i - mid;
      dist *= dist;
      // Not normalized: the centre tap is 1, and taps turn negative once the distance exceeds one
      // standard deviation.
      kernel[i] = (1 - dist / variance) * Math.exp(-dist / (2 * variance));
    }

    return kernel;
  }
  public static double[] getEdgeDetector(double variance) {
    int mid = (int) (5 * Math.sqrt(variance));
    int len = 2 * mid + 1;

    double[] kernel = new double[len];

    for (int i = 0; i < len; i++) {
      int dist = i - mid;
      dist *= dist;
      // The ramp is odd around mid, so mirrored taps are exact negatives of each other.
      kernel[i] = (i - mid) * Math.exp(-dist / (2 * variance));
    }

    return kernel;
  }
  
  public static double[] getDoG(double variance1, double variance2) {
    // The window size comes from the second variance, so both Gaussians share one length.
    int mid = (int) (5 * Math.sqrt(variance2));
    int len = 2 * mid + 1;

    double[] kernel2 = new double[len];
    double[] kernel1 = new double[len];

    double norm2 = 0, norm1 = 0;
    for (int i = 0; i < len; i++) {
      int dist = i - mid;
      dist *= dist;

      kernel2[i] = Math.exp(-dist / (2 * variance2));
      kernel1[i] = Math.exp(-dist / (2 * variance1));

      norm2 += kernel2[i];
      norm1 += kernel1[i];
    }

    for (int i = 0; i < len; i++) {
      // Each Gaussian is scaled to unit sum before the subtraction, so the result sums to zero up
      // to rounding.
      kernel1[i] = kernel1[i] / norm1 - kernel2[i] / norm2;
    }

    return kernel1;
  }
  public static double[] getGauss(double variance) {
    int mid = (int) (5 * Math.sqrt(variance));
    int len = 2 * mid + 1;

    double[] kernel = new double[len];

    double norm = 0;
    for (int i = 0; i < len; i++) {
      int dist = i - mid;
      dist *= dist;

      kernel[i] = Math.exp(-dist / (2 * variance));

      norm += kernel[i];
    }

    for (int i = 0; i < len; i++) {
      // Scaling to unit sum keeps a constant signal's level unchanged away from the edges.
      kernel[i] /= norm;
    }

    return kernel;
  }

  private final double[] kernel;
  private final int hLen;
  private final double sum, twoNorm;

  @Override
  public void filter(double[] input, double[] output, int len) {
    convolve(input,len,output,kernel,hLen);
  }
  @Override
  public double getSum() {
    return sum;
  }

  @Override
  public double get2Norm() {
    return twoNorm;
  }

  public FIRFilter(double[] kernel, int hLen) {
    // The array is kept, not copied, so later edits to it change the filtering but not the cached
    // sum and twoNorm.
    this.kernel = kernel;
    this.hLen = hLen;

    double currSum = 0;
    double sqrd2Norm = 0;
    for (double f : kernel) {
      currSum += f;
      sqrd2Norm += f * f;
    }

    sum = currSum;
    twoNorm = Math.sqrt(sqrd2Norm);
  }
}
