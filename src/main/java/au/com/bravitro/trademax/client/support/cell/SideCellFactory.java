/*
 * Base for enum "side" columns: each cell shows the constant's name and gets the "buyLabel" or
 * "sellLabel" style class. Subclasses decide which constants count as buy or sell through isBuy
 * and isSell. The cell extends TableCell directly, so it handles empty and null items itself.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.StyleClassUtils;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public abstract class SideCellFactory<S, T extends Enum<T>> implements Callback<TableColumn<S, T>, TableCell<S,T>> {
    private static final String BUY_CELL_STYLE_CLASS = "buyLabel";
    private static final String SELL_CELL_STYLE_CLASS = "sellLabel";

    public TableCell<S, T> call(TableColumn<S, T> tableColumn) {
        return new TableCell<S, T>() {
            @Override
            protected void updateItem(T value, boolean empty) {
                // The super call comes first so the cell's item and empty state are updated before
                // it is styled.
                super.updateItem(value, empty);

                // Clears both classes as well as the text so a reused cell drops the previous
                // row's colour.
                if (empty || value == null) {
                    StyleClassUtils.removeAllStyleClasses(this, BUY_CELL_STYLE_CLASS, SELL_CELL_STYLE_CLASS);
                    setText(null);
                } else {
                    // isBuy is tested first, so a value that both predicates accept is styled as
                    // buy.
                    if (isBuy(value)) {
                        StyleClassUtils.addStyleClass(this, BUY_CELL_STYLE_CLASS);
                        StyleClassUtils.removeStyleClass(this, SELL_CELL_STYLE_CLASS);
                    } else if (isSell(value)) {
                        StyleClassUtils.removeStyleClass(this, BUY_CELL_STYLE_CLASS);
                        StyleClassUtils.addStyleClass(this, SELL_CELL_STYLE_CLASS);
                    } else {
                        // A value that is neither buy nor sell gets no side styling, but its name
                        // is still shown.
                        StyleClassUtils.removeAllStyleClasses(this, BUY_CELL_STYLE_CLASS, SELL_CELL_STYLE_CLASS);
                    }
                    // Uses name(), so any toString override on the enum does not change the text.
                    setText(value.name());
                }
            }
        };
    }

    protected abstract boolean isBuy(T value);
    protected abstract boolean isSell(T value);
}
