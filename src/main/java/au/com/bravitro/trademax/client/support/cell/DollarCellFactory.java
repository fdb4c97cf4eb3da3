/*
 * Makes right-aligned table cells that treat a BigDecimal as a count of cents: the text shows the
 * amount rounded to whole dollars, and the tooltip shows the full amount through Formats.currency.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.format.Formats;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

public class DollarCellFactory<S,T extends BigDecimal> implements Callback<TableColumn<S,T>,TableCell<S,T>> {
  public static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance();

  @Override
  public TableCell<S, T> call(TableColumn<S, T> param) {
    return new TableCell<S, T>() {
      {
        setAlignment(Pos.CENTER_RIGHT);
      }
      @Override
      protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);

        if ((item != null) && !empty) {
          // Moving the point two places turns cents into dollars, e.g. 123456 becomes 1234.56.
          BigDecimal dollarAmount = item.movePointLeft(2);
          String dollarAmountString = "$" + Formats.currency(dollarAmount);

          // HALF_EVEN rounds ties to the even dollar: 1234.50 gives $1,234 and 1235.50 gives
          // $1,236; the grouping comes from the default-locale integer format.
          String wholeDollarAmountString = "$" + NUMBER_FORMAT.format(dollarAmount.setScale(0, RoundingMode.HALF_EVEN));
          setText(wholeDollarAmountString);
          setTooltip(new Tooltip(dollarAmountString));
        } else {
          // The tooltip is cleared as well, so a recycled cell shows no old amount.
          setText(null);
          setTooltip(null);
        }
      }
    };
  }
}
