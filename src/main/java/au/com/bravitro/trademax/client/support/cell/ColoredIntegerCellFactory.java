/*
 * Builds right-aligned table cells for Integer values. Each cell shows the plain decimal text and
 * gets one style class by sign: neutral for zero and for empty rows, positive above zero, negative
 * below zero. When the prefix is not null, each class name is the prefix, a hyphen, then the base
 * name.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ColoredIntegerCellFactory<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {
	
	public static final String NEUTRAL_NUMBER_BASE_STYLE = "neutralNumber";
	public static final String POSITIVE_NUMBER_BASE_STYLE = "positiveNumber";
	public static final String NEGATIVE_NUMBER_BASE_STYLE = "negativeNumber";
	
	/**
	 * Fixed in the constructor and shared by every cell this factory creates.
	 */
	private String neutralStyle;
	private String positiveStyle;
	private String negativeStyle;
	
	public ColoredIntegerCellFactory(String stylePrefix) {
		
		neutralStyle = buildStyle(stylePrefix, NEUTRAL_NUMBER_BASE_STYLE);
		positiveStyle = buildStyle(stylePrefix, POSITIVE_NUMBER_BASE_STYLE);
		negativeStyle = buildStyle(stylePrefix, NEGATIVE_NUMBER_BASE_STYLE);
	}
	
	private String buildStyle(String prefix, String baseStyle) {
		// With the prefix "trade" the classes become "trade-neutralNumber" and so on; a null
		// prefix keeps the base names.
		return prefix == null ? baseStyle : String.format("%s-%s", prefix, baseStyle);
	}

	@Override
	public TableCell<S, Integer> call(TableColumn<S, Integer> tableColumn) {
		return new TableCell<S, Integer>() {

			@Override
			protected void updateItem(Integer quantity, boolean empty) {
		        super.updateItem(quantity, empty);

				// Clearing all three first means a reused cell carries only the class for the
				// value now shown.
				getStyleClass().remove(neutralStyle);
				getStyleClass().remove(positiveStyle);
				getStyleClass().remove(negativeStyle);
				
		        if(!empty && quantity != null) {
		        	
		            setAlignment(Pos.CENTER_RIGHT);
			        
			        // Unboxing here depends on the null check above.
			        if(quantity == 0) {
					    getStyleClass().add(neutralStyle);
				    } else if(quantity > 0) {
					    getStyleClass().add(positiveStyle);
				    } else {
					    getStyleClass().add(negativeStyle);
				    }
			        
				    // Integer.toString adds no grouping, so 12345 shows as "12345" and -7 as "-7".
				    setText(Integer.toString(quantity));
				    
		        } else {
		        	setText(null);
		        	getStyleClass().add(neutralStyle);
		        }
		    }
		};
	}
}
