package au.com.bravitro.trademax.client.support.cell;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ColoredCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

	private final String style;
	
	public ColoredCellFactory(String cssColorString) {
		// For example, "red" gives "-fx-text-fill: red !important;".
		style = "-fx-text-fill: " + cssColorString + " !important;";
	}

	@Override
	public TableCell<S, T> call(TableColumn<S, T> column) {

		return new TableCell<S, T>() {

			@Override
			protected void updateItem(T item, boolean empty) {
				/*
				 * Skip the update when the item is the same instance as the current one and the empty flag is unchanged
				 */
				if (item == getItem() && empty == isEmpty()) {
					// The comparison uses identity, so an equal but distinct item still redraws
					// the cell.
					return;
				}

				super.updateItem(item, empty);

				// The colour is appended only when it is absent, so repeated updates do not make
				// the style string grow.
				if( !styleProperty().get().contains(style) ) {

					styleProperty().set(styleProperty().get() + style);
				}

				setGraphic( null );

				if( item == null ) {
					setText( null );
				} else {
					setText( item.toString() );
				}
			}
		};
	}
}
