package belvirix;

/**
 * Recursive (IIR) Gaussian filter: a third-order Young-van Vliet recursion, one causal and one
 * anticausal pass. Values beyond both ends count as zero. nd 1 and nd 2 are central differences
 * of the smoothed values.
 */
public class RecGaussFilter {

  private final double b1, b2, b3, bigB;

  public RecGaussFilter(double sigma) {
    double q;
    // Below 2.5 the square-root form is used. For sigma < 2.5, 1 - 0.26891 * sigma stays positive.
    if (sigma >= 2.5) {
      q = 0.98711 * sigma - 0.96330;
    } else {
      q = 3.97156 - 4.14554 * Math.sqrt(1 - 0.26891 * sigma);
    }
    double q2 = q * q, q3 = q2 * q;
    double b0 = 1.57825 + 2.44413 * q + 1.4281 * q2 + 0.422205 * q3;
    b1 = (2.44413 * q + 2.85619 * q2 + 1.26661 * q3) / b0;
    b2 = -(1.4281 * q2 + 1.26661 * q3) / b0;
    b3 = 0.422205 * q3 / b0;
    // bigB = 1 - (b1 + b2 + b3) makes each pass keep a constant input unchanged.
    bigB = 1 - (b1 + b2 + b3);
  }

  /**
   * nd 0 smooths x into y, nd 1 gives the first derivative, nd 2 the second. x and y may be the
   * same array.
   */
  public void applyN(int nd, float[] x, float[] y) {
    int n = x.length;
    double w1 = 0, w2 = 0, w3 = 0;
    // y[i] is written only after x[i] is read, and x[i] is not read again, so x and y may be the
    // same array.
    for (int i = 0; i < n; i++) {
      double w = bigB * x[i] + b1 * w1 + b2 * w2 + b3 * w3;
      y[i] = (float) w;
      w3 = w2;
      w2 = w1;
      w1 = w;
    }
    w1 = w2 = w3 = 0;
    // The anticausal pass runs on the causal output.
    for (int i = n - 1; i >= 0; i--) {
      double w = bigB * y[i] + b1 * w1 + b2 * w2 + b3 * w3;
      y[i] = (float) w;
      w3 = w2;
      w2 = w1;
      w1 = w;
    }
    if (nd == 0) return;

    // prev starts at 0 and next past the end is 0, matching the zero edges. For y {1, 3, 2}, nd 1
    // gives {1.5, 0.5, -1.5} and nd 2 gives {1, -3, -1}. Any nd other than 0 or 1 gives the second
    // difference.
    float prev = 0;
    for (int i = 0; i < n; i++) {
      float curr = y[i];
      float next = (i + 1 < n) ? y[i + 1] : 0;
      y[i] = (nd == 1) ? (next - prev) / 2 : next - 2 * curr + prev;
      // prev holds the smoothed value, not the already-overwritten one.
      prev = curr;
    }
  }
}
