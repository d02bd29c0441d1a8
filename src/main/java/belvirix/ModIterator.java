package belvirix;

public interface ModIterator {

  // if true, then the iterator can be used to get the information
  // about the current coordinate and automatically updated
  // if false, then the iterator has not information about
  // a valid current coordinate
  public boolean hasNext();
  
  // get the next value, only after this method is called the
  // getPos and getValue methods can be called
  public void next();
  
  // get the current modification coordinate
  public long getPos();  
  /**
   * Valid only after next().
   */
  public int getValue();
}
