/*
 * Lets JCommander parse option values as doubles through Double.parseDouble.
 */
package belvirix;

import com.beust.jcommander.IStringConverter;

public class DoubleConverter implements IStringConverter<Double> {
  @Override
  public Double convert(String string) {
    return Double.parseDouble(string);
  }
}
