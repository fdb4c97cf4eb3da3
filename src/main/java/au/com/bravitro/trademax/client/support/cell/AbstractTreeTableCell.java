/*
 * Tree-table version of the table cell base. Its final updateItem sends empty or null items to
 * updateItemEmpty, which clears text, graphic, tooltip and context menu, and sends real values to
 * updateItemNotEmpty.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;

import javax.annotation.Nonnull;

public abstract class AbstractTreeTableCell<S, T> extends TreeTableCell<S, T> {

	@Override
	protected final void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		if(empty || item == null) {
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
	 * Returns the value of the tree item at this cell's row index. Returns null for a negative
	 * index or a row with no tree item.
	 */
	public S getRowItem() {
		int index = getIndex();
		if (index >= 0) {
			TreeItem<S> treeItem = getTreeTableView().getTreeItem(index);
			if (treeItem != null) {
				return treeItem.getValue();
			}
		}
		return null;
	}
}
