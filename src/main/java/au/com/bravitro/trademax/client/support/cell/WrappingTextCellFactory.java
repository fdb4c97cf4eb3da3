/*
 * Creates String table cells whose text wraps to the column width instead of being cut off. All
 * wiring is done once per cell through bindings, so the cell has no updateItem override.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.util.Callback;

public class WrappingTextCellFactory<T> implements Callback<TableColumn<T, String>, TableCell<T, String>> {

    @Override
    public TableCell<T, String> call(final TableColumn<T, String> tableColumn) {
        return new TableCell<T, String>() {
            private final Text text;

            {
                text = new Text();
                text.getStyleClass().add("table-cell-text");
                // Vertical centring uses the text's logical bounds rather than its visual glyph
                // bounds.
                text.setBoundsType(TextBoundsType.LOGICAL_VERTICAL_CENTER);
                // The wrap width follows the column width less 2, so a 150-wide column wraps at
                // 148, and the text re-wraps on resize.
                text.wrappingWidthProperty().bind(tableColumn.widthProperty().subtract(2.0d));
                // The binding to the cell's item keeps the text current as the cell is reused for
                // other rows.
                text.textProperty().bind(itemProperty());
                // The graphic is set once and never cleared, so empty rows keep a blank Text node.
                setGraphic(text);
            }
        };
    }
}
