/*
 * Shows a Boolean as "Yes" or "No", with null shown as "No". Only the exact string "Yes" converts
 * back to true.
 */
package au.com.bravitro.trademax.client.support;

import javafx.util.StringConverter;

public class ComboBoxYesNoConverter extends StringConverter<Boolean> {
  @Override
  public String toString(Boolean value) {
    return Boolean.TRUE.equals(value) ? "Yes" : "No";
  }

  @Override
  public Boolean fromString(String string) {
    return string.equals("Yes");
  }
}
