/*
 * Renders BigDecimal amounts held in cents as right-aligned dollar strings with thousands grouping
 * and exactly two decimals.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class PreciseDollarCellFactory<S, T extends BigDecimal> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
    /**
     * The pattern groups thousands and always prints two fraction digits.
     */
    public static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#,##0.00");

    public TableCell<S, T> call(TableColumn<S, T> stTableColumn) {
        return new AbstractTableCell<S, T>() {
            {
                setAlignment(Pos.CENTER_RIGHT);
            }

            @Override
            protected void updateItemNotEmpty(@Nonnull T priceInCents) {
                // movePointLeft(2) turns cents into dollars: 123456 becomes 1234.56 and shows
                // "$1,234.56", while -150 shows "$-1.50".
                setText("$" + NUMBER_FORMAT.format(priceInCents.movePointLeft(2)));
            }
        };
    }
}
