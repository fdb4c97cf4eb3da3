/*
 * Shows Boolean values as a centred, disabled check box, so the flag is visible but cannot be
 * toggled from the table. The factory only creates one ReadOnlyCheckBoxCell per call.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class ReadOnlyCheckBoxCellFactory<S> implements Callback<TableColumn<S, Boolean>, TableCell<S, Boolean>> {
    private static class ReadOnlyCheckBoxCell<S> extends AbstractTableCell<S, Boolean> {
        /**
         * Created once per cell and reused; each update only changes its selected state.
         */
        private final CheckBox checkBox = new CheckBox();

        public ReadOnlyCheckBoxCell() {
            checkBox.setAlignment(Pos.CENTER);
            // Disabled so that clicks never change the box or write back to the model.
            checkBox.setDisable(true);
            setAlignment(Pos.CENTER);
        }

        @Override
        protected void updateItemNotEmpty(@Nonnull Boolean item) {
            setGraphic(checkBox);
            // The item must be non-null here, because unboxing it for setSelected would otherwise
            // throw.
            checkBox.setSelected(item);
        }
    }

    public TableCell<S, Boolean> call(TableColumn<S, Boolean> sBooleanTableColumn) {
        return new ReadOnlyCheckBoxCell<S>();
    }
}
