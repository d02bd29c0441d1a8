/*
 * Walks a score array to report local maxima while skipping the borders: each getNext advances
 * until the scores rise, then until they fall.
 */
package belvirix;

public class MaximaIterator {
  private int pos;
  private double currScore;
  private double lastScore;
  private double[] scores;
  private final int len;
  
  public MaximaIterator(double[] scores, int len){
    this.len = len;
    this.scores = scores;
    this.pos = 0;
    //start from the first element
    this.currScore = scores[0];    
    this.pos++;
  }
    
  public boolean getNext(){
    //search for the maximum
    //filter out the borders
    while (pos < len) {
      lastScore = currScore;
      currScore = scores[pos++];

      if (currScore > lastScore) break;
    }

    while (pos < len) {
      lastScore = currScore;
      currScore = scores[pos++];

      if (currScore < lastScore) return(true);
    }

    return false;
  }
  
  public int getPos(){
    return pos - 2;
  }
  
  public double getScore(){
    return lastScore;
  }
  
  public boolean isOver(){
    return pos >= len;
  }
  
  public double getCurvature(){
    // For scores 0,2,1, getNext returns true with getPos 1, getScore 2 and curvature 4-0-1=3.
    return (2 * lastScore - scores[pos - 3] - scores[pos - 1]);
  }
    
  
}
