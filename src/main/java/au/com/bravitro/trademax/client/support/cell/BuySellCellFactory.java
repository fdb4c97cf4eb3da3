/*
 * Shows the buy or sell side as styled text. B or BUY, in any letter case, becomes "Buy" with the
 * buyLabel class. S or SELL becomes "Sell" with sellLabel. Any other value is shown unchanged with
 * both classes removed. Empty rows also drop both classes, because cells are reused across rows.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.StyleClassUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class BuySellCellFactory<S> implements Callback<TableColumn<S, String>, TableCell<S, String>> {
	
	private static final String BUY_CELL_STYLE_CLASS = "buyLabel";
	private static final String SELL_CELL_STYLE_CLASS = "sellLabel";

	/**
	 * Unmodifiable sets that are checked against the upper-cased value, so "b", "Buy" and "BUY"
	 * all match.
	 */
	private static final Set<String> BUYS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("B", "BUY")));
	private static final Set<String> SELLS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("S", "SELL")));
	
	@Override
	public TableCell<S, String> call(TableColumn<S, String> stTableColumn) {
		return new AbstractTableCell<S, String>() {
			
			@Override
			protected void updateItemEmpty() {
				super.updateItemEmpty();
				StyleClassUtils.removeAllStyleClasses(this, BUY_CELL_STYLE_CLASS, SELL_CELL_STYLE_CLASS);
			}
			
			@Override
			protected void updateItemNotEmpty(@Nonnull String value) {
				
				String valueUpper = value.toUpperCase();
				
				// Each branch adds its own class and removes the other one, so a reused cell that
				// last showed a sell does not keep sellLabel when it now shows a buy.
				if(BUYS.contains(valueUpper)) {
					StyleClassUtils.addStyleClass(this, BUY_CELL_STYLE_CLASS);
					StyleClassUtils.removeStyleClass(this, SELL_CELL_STYLE_CLASS);
					setText("Buy");
				} else if(SELLS.contains(valueUpper)) {
					StyleClassUtils.removeStyleClass(this, BUY_CELL_STYLE_CLASS);
					StyleClassUtils.addStyleClass(this, SELL_CELL_STYLE_CLASS);
					setText("Sell");
				} else {
					StyleClassUtils.removeAllStyleClasses(this, BUY_CELL_STYLE_CLASS, SELL_CELL_STYLE_CLASS);
					setText(value);
				}
				
			}
		};
	}
}
