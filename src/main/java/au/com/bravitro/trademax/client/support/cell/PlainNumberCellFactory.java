/*
 * Creates table and tree-table cells that show any Number through its toString. Alignment is a Pos
 * chosen per factory, CENTER_RIGHT by default. The factory keeps the Pos and applies it in each
 * new cell's initializer, so all cells from one factory line up the same way.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class PlainNumberCellFactory<S, T extends Number> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
    public static class Tree<S, T extends Number> implements Callback<TreeTableColumn<S, T>, TreeTableCell<S, T>> {
        final Pos alignment;

        /**
         * Right alignment by default, which lines up digits in numeric columns.
         */
        public Tree() {
            this(Pos.CENTER_RIGHT);
        }

        public Tree(Pos alignment) {
            this.alignment = alignment;
        }

        public TreeTableCell<S, T> call(TreeTableColumn<S, T> param) {
            return new AbstractTreeTableCell<S, T>() {
                {
                    // Runs once per cell at creation and reads the enclosing factory's field.
                    setAlignment(alignment);
                }

                @Override
                protected void updateItemNotEmpty(@Nonnull T number) {
                    // No formatting is applied, e.g. BigDecimal 1234.50 shows "1234.50" and Double
                    // 1.0E7 shows "1.0E7".
                    setText(number.toString());
                }
            };
        }
    }

    private final Pos alignment;

    public PlainNumberCellFactory() {
        this(Pos.CENTER_RIGHT);
    }

    public PlainNumberCellFactory(Pos alignment) {
        this.alignment = alignment;
    }

    public TableCell<S, T> call(TableColumn<S, T> stTableColumn) {
        return new AbstractTableCell<S, T>() {
            {
                setAlignment(alignment);
            }

            @Override
            protected void updateItemNotEmpty(@Nonnull T number) {
                // Same unformatted output as the tree variant above.
                setText(number.toString());
            }
        };
    }
}
