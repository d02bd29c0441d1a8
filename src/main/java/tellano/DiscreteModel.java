/*
 * Contract for a probability mass over integer positions, looked up by getP.
 */
package tellano;

public interface DiscreteModel {
    public double getP(int i);
}
