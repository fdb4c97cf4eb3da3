/*
 * Base table cell that routes each JavaFX update to one of two hooks. Empty rows and null items go
 * to updateItemEmpty, which clears text, graphic, tooltip and context menu. Real values go to
 * updateItemNotEmpty. updateItem is final, so subclasses customise only through these hooks.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;

import javax.annotation.Nonnull;

/**
 * Abstract implementation of TableCell that dispatches updates to <code>updateItemNotEmpty</code> and <code>updateItemEmpty</code>.
 *
 * @param <S> TableView type
 * @param <T> TableCell type
 */

public abstract class AbstractTableCell<S, T> extends TableCell<S, T> {

	@Override
	protected final void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		if( empty || item == null) {
			updateItemEmpty();
		} else {
			updateItemNotEmpty(item);
		}
	}

	protected void updateItemEmpty() {
		setText(null);
		setGraphic(null);
		setTooltip(null);
		setContextMenu(null);
	}

	protected abstract void updateItemNotEmpty(@Nonnull T value);

	/**
	 * Returns the row object at this cell's index. Returns null when the index is negative, the
	 * items list is null, or the index is past the end of the list.
	 */
	public S getRowItem() {
		int index = getIndex();
		if (index >= 0) {
			ObservableList<S> items = getTableView().getItems();
			if (items != null && index < items.size()) {
				return items.get(index);
			}
		}
		return null;
    }
}
