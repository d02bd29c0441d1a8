/*
 * Holds a smoothing width, a filter type code and a z-score threshold, fixed at construction
 * because only getters are exposed.
 */
package belvirix;

public class FilterOptions {
  private double sigma;
  private int filterType;
  private double zScoreThresh;

  public FilterOptions(double sigma, int filterType, double zScoreThresh) {
    this.sigma = sigma;
    this.filterType = filterType;
    this.zScoreThresh = zScoreThresh;
  }

  public int getFilterType() {
    return filterType;
  }

  public double getSigma() {
    return sigma;
  }

  public double getzScoreThresh() {
    return zScoreThresh;
  }
}
