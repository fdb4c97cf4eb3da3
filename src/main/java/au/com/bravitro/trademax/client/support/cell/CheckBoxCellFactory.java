/*
 * Table cell that shows one centred CheckBox. For each non-empty row it binds the box both ways to
 * that row's cell observable value when that value is a BooleanProperty, so ticking the box writes
 * back to the row's property. The old binding is removed before a new one is made and whenever the
 * row becomes empty, so a reused cell does not stay tied to an earlier row.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;

import javax.annotation.Nonnull;

public class CheckBoxCellFactory<S, T> extends AbstractTableCell<S, T> {

	private final CheckBox checkBox = new CheckBox();
	/**
	 * The value from the last bind call; null after unbind.
	 */
	private ObservableValue<T> ov; 

	public CheckBoxCellFactory() {
		checkBox.setAlignment(Pos.CENTER);
		setAlignment(Pos.CENTER);
		setGraphic(checkBox);
	}
	
	@Override
	protected void updateItemEmpty() {
		super.updateItemEmpty();
		unbind();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void updateItemNotEmpty(@Nonnull T item) {
		// Unbind first, because the cell may still be bound to the property of the row it showed
		// before.
		unbind();
		// Sets the graphic again, because updateItemEmpty clears it.
		setGraphic(checkBox);
		bind();
	}
	
	@SuppressWarnings("unchecked")
	private void bind() {
		// Fetched from the column for this cell's index. A value that is not a BooleanProperty is
		// still stored, but the box stays unbound.
		ov = (ObservableValue<T>) getTableColumn().getCellObservableValue(getIndex());
		if(ov instanceof BooleanProperty) {
			checkBox.selectedProperty().bindBidirectional((Property<Boolean>) ov);
		}
	}

	@SuppressWarnings("unchecked")
	private void unbind() {
		if(ov instanceof BooleanProperty) {
			checkBox.selectedProperty().unbindBidirectional((Property<Boolean>) ov);
		}
		ov = null;
	}
}
