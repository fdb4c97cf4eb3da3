/*
 * Supplies table and tree-table cells that display a Currency as its alphabetic ISO code, building
 * on AbstractTableCell and AbstractTreeTableCell, which hand updateItemNotEmpty a currency marked
 * @Nonnull.
 */
package au.com.bravitro.trademax.client.support.cell;

import com.dionglobal.trademax.common.currency.Currency;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class CurrencyCellFactory<S> implements Callback<TableColumn<S,Currency>, TableCell<S,Currency>> {
    /**
     * Tree-table counterpart that produces the same ISO-code text for a tree column.
     */
    public static class Tree<S> implements Callback<TreeTableColumn<S, Currency>, TreeTableCell<S,Currency>> {
        @Override
        public TreeTableCell<S, Currency> call(TreeTableColumn<S, Currency> param) {
            return new AbstractTreeTableCell<S, Currency>() {
                @Override
                protected void updateItemNotEmpty(@Nonnull Currency currency) {
                    setText(currency.getISOCodeAlpha());
                }
            };
        }

    }
    @Override
    public TableCell<S, Currency> call(TableColumn<S, Currency> param) {
        // A new anonymous cell is made for each call; the cell keeps no state of its own.
        return new AbstractTableCell<S, Currency>() {
            @Override
            protected void updateItemNotEmpty(@Nonnull Currency currency) {
                setText(currency.getISOCodeAlpha());
            }
        };
    }
}
