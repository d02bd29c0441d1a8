/*
 * Contract for filters over a signal prefix, reporting sum and two-norm.
 */
package belvirix;

public interface Filter {
  
  public void filter(double[] input, double[] output, int len);
  public double getSum();
  public double get2Norm();
  
}
