/*
 * Builds table and tree-table cells that show an order's price on two stacked lines. The current
 * price goes on the first line and the pending price on the second. The Tree callback and the
 * plain callback render a Price snapshot the same way, each into a MultiLineCellWidget owned by
 * the cell. Each line gets the "aggressive" style class when its passive flag is explicitly false.
 * Both paths share updateAggressiveStyle so that the class is toggled in one place.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.format.Formats;

import java.math.BigDecimal;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class OrderPriceCellFactory<T> implements Callback<TableColumn<T, OrderPriceCellFactory.Price>, TableCell<T, OrderPriceCellFactory.Price>> {
    /**
     * Tree-table variant whose rendering matches call() below line for line, so a change to one
     * should be made in both.
     */
    public static class Tree<T> implements Callback<TreeTableColumn<T, Price>, TreeTableCell<T, Price>> {

        public TreeTableCell<T, Price> call(TreeTableColumn<T, Price> tableColumn) {
            return new AbstractTreeTableCell<T, Price>() {
                // One widget per cell, reused on every update, so each update must overwrite both
                // lines and both style states.
                private MultiLineCellWidget widget = new MultiLineCellWidget();

                @Override
                protected void updateItemNotEmpty(@Nonnull Price value) {
                    String firstLine = value.getPrice() != null ? Formats.CURRENCY_FORMAT.format(value.getPrice()) : "";
                    // A null passive flag counts as not aggressive, so only an explicit FALSE adds
                    // the class; TRUE or null removes it.
                    updateAggressiveStyle(widget.getFirstLineStyleClass(), value.getPassive() != null && !value.getPassive());
                    widget.setFirstLineText(firstLine);

                    String secondLine;
                    // The second line shows the pending price if there is one. If an update is
                    // pending with no price (pendingPrice null, pendingPriceUpdate true) it shows
                    // "none". Otherwise it is blank.
                    if (value.getPendingPrice() != null) {
                        secondLine = Formats.CURRENCY_FORMAT.format(value.getPendingPrice());
                    } else if (value.pendingPriceUpdate) {
                        secondLine = "none";
                    } else {
                        secondLine = "";
                    }
                    updateAggressiveStyle(widget.getSecondLineStyleClass(), value.getPendingPassive() != null && !value.getPendingPassive());
                    widget.setSecondLineText(secondLine);

                    setGraphic(widget);
                }
            };
        }
    }

    /**
     * Immutable carrier for one row's current and pending price and passive flags, where null
     * means absent.
     */
    public static class Price {
        private final BigDecimal price;
        private final BigDecimal pendingPrice;
        /**
         * Package-visible with no getter; the cells read it directly to choose the "none" case.
         */
        final boolean pendingPriceUpdate;
        private final Boolean passive;
        private final Boolean pendingPassive;

        public Price(BigDecimal price, BigDecimal pendingPrice, boolean pendingPriceUpdate, Boolean passive, Boolean pendingPassive) {
            this.price = price;
            this.pendingPrice = pendingPrice;
            this.pendingPriceUpdate = pendingPriceUpdate;
            this.passive = passive;
            this.pendingPassive = pendingPassive;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public BigDecimal getPendingPrice() {
            return pendingPrice;
        }

        public Boolean getPassive() {
            return passive;
        }

        public Boolean getPendingPassive() {
            return pendingPassive;
        }
    }

    /**
     * Table-column counterpart of Tree.call, with identical rendering steps.
     */
    public TableCell<T, Price> call(TableColumn<T, Price> tableColumn) {
        return new AbstractTableCell<T, Price>() {
            private MultiLineCellWidget widget = new MultiLineCellWidget();

            @Override
            protected void updateItemNotEmpty(@Nonnull Price value) {
                String firstLine = value.getPrice() != null ? Formats.CURRENCY_FORMAT.format(value.getPrice()) : "";
                updateAggressiveStyle(widget.getFirstLineStyleClass(), value.getPassive() != null && !value.getPassive());
                widget.setFirstLineText(firstLine);

                String secondLine;
                if (value.getPendingPrice() != null) {
                    secondLine = Formats.CURRENCY_FORMAT.format(value.getPendingPrice());
                } else if (value.pendingPriceUpdate) {
                    secondLine = "none";
                } else {
                    secondLine = "";
                }
                updateAggressiveStyle(widget.getSecondLineStyleClass(), value.getPendingPassive() != null && !value.getPendingPassive());
                widget.setSecondLineText(secondLine);

                setGraphic(widget);
            }
        };
    }

    /**
     * The contains check keeps a reused cell from collecting duplicate "aggressive" entries across
     * updates; with false the class is removed if present.
     */
    static void updateAggressiveStyle(ObservableList<String> styleClass, boolean aggressive) {
        if (aggressive) {
            if (!styleClass.contains("aggressive")) {
                styleClass.add("aggressive");
            }
        } else {
            styleClass.remove("aggressive");
        }
    }
}
