package au.com.bravitro.trademax.client.support;

import javafx.util.StringConverter;

/**
 * Implementation of format for use in a combo box that doesn't allow editing the display value
 * 
 * @param <T> type to convert to and from String
 */
public abstract class ComboBoxStringConverter<T> extends StringConverter<T> {

  /**
   * Always throws, so use this only in combo boxes whose value cannot be typed.
   */
  @Override
  public final T fromString(final String string) {
    throw new UnsupportedOperationException();
  }

}
