package tellano;

/**
 * Uniform distribution over the integer positions 0..len-1.
 */
public class Uniform implements DiscreteModel {

    private int len;

    public Uniform(int len){
        this.len = len;
    }

    /**
     * For len 4, positions 0 to 3 give 0.25, while -1 and 4 give 0. For len 0, every i gives 0.
     */
    public double getP(int i){
        // Positions outside the array have probability zero.
        if (i<0 || i>=len)
            return 0;
        return 1.0/len;
    }
}
