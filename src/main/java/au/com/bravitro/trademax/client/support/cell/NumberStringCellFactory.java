/*
 * Makes right-aligned table cells for strings that hold numbers: a value that parses as a
 * BigDecimal is shown through the given NumberFormat, and anything else is shown unchanged. Its
 * comparator sorts such strings by numeric value and ignores commas.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Comparator;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class NumberStringCellFactory<S,T extends String>  implements Callback<TableColumn<S,T>,TableCell<S,T>> {
  private final NumberFormat numberFormat;

  public static class NumberStringComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
      BigDecimal o1Num = null;
      BigDecimal o2Num = null;
      String o1Str = o1 == null ? "" : o1;
      String o2Str = o2 == null ? "" : o2;

      // Commas are removed before parsing, so 1,250 reads as 1250; a string that still does not
      // parse stays null.
      try { if (o1 != null) { o1Num = new BigDecimal(o1.replaceAll(",", "")); } } catch (NumberFormatException ex) {}
      try { if (o2 != null) { o2Num = new BigDecimal(o2.replaceAll(",", "")); } } catch (NumberFormatException ex) {}

      // Non-numbers, null included, sort before numbers, and two non-numbers compare as text with
      // null taken as an empty string: "abc" sorts before "2", and "2" before "10".
      if (o1Num == null) {
        if (o2Num == null) {
         return o1Str.compareTo(o2Str);
        }
        else  {
          return -1;
        }
      } else if (o2Num == null) {
        return 1;
      }

      // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare as equal.
      return o1Num.compareTo(o2Num);
    }
  }

  public NumberStringCellFactory(NumberFormat numberFormat) {
    this.numberFormat = numberFormat;
  }

  @Override
  public TableCell<S, T> call(TableColumn<S, T> param) {
    return new AbstractTableCell<S, T>() {
      {
        getStyleClass().add("right-align-cell");
      }

      @Override
      protected void updateItemNotEmpty(@Nonnull T value) {
        try {
          // Commas are not removed here, so a value such as 1,250 fails to parse and is shown as
          // given.
          BigDecimal num = new BigDecimal(value);
          setText(numberFormat.format(num));
        } catch (NumberFormatException e) {
          setText(value);
        }
      }
    };
  }
}
