/*
 * Builds right-aligned table cells that format BigDecimal values with a NumberFormat and can add
 * one extra style class. After the text is set on each update, and also on empty updates, a
 * conditional style callback receives the cell and the value. For empty rows the value is null, so
 * the callback can undo styling left from a previous value. The nested Tree class does the same
 * for tree-table columns but has no callback. The static price factories combine the currency
 * format from Formats with an optional style name and callback.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.format.Formats;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.function.BiConsumer;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class BigDecimalCellFactory<S, T extends BigDecimal> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

	/**
	 * One format instance is shared by every cell this factory creates.
	 */
	private final NumberFormat numberFormat;
	/**
	 * Null means no extra style class; only the constructors that take a style name set it.
	 */
	private String styleName;
	/**
	 * Defaults to a no-op lambda, so cells can call it without a null check.
	 */
	private final BiConsumer<TableCell<S, T>, T> conditionalStyleApplier;
	

	/**
	 * Callback for tree-table columns; it has no conditional style hook.
	 */
	public static class Tree<S, T extends BigDecimal> implements Callback<TreeTableColumn<S, T>, TreeTableCell<S, T>> {

		final NumberFormat numberFormat;
		String styleName;


	    /**
	     * Returns a table-column BigDecimalCellFactory with the currency format and no extra style
	     * class.
	     */
	    public static <S, T extends BigDecimal> BigDecimalCellFactory<S, T> priceCellFactory() {
	        return priceCellFactory(null);
	    }

	    public static <S, T extends BigDecimal> BigDecimalCellFactory<S, T> priceCellFactory(String styleName) {
	        return new BigDecimalCellFactory<>(Formats.CURRENCY_FORMAT, styleName);
	    }

		public Tree() {
			// Uses the number format of the default locale.
			this(NumberFormat.getNumberInstance());
		}

		/**
		 * @param numberFormatPattern
		 *            see {@link DecimalFormat}; for a locale specific format use {@link #Tree(NumberFormat)}
		 */
		public Tree(String numberFormatPattern) {
			this(new DecimalFormat(numberFormatPattern));
		}

		public Tree(NumberFormat numberFormat) {
			this.numberFormat = numberFormat;
		}

		public Tree(NumberFormat numberFormat, String styleName) {
			this.numberFormat = numberFormat;
			this.styleName = styleName;
		}

		@Override
		public TreeTableCell<S, T> call(TreeTableColumn<S, T> param) {
			// The instance initializer adds the style classes once, when the cell is created: the
			// optional extra class first, then right-align-cell.
			return new AbstractTreeTableCell<S, T>() {
				{
					if(styleName != null) {
						getStyleClass().add(styleName);
					}
					getStyleClass().add("right-align-cell");
				}

				@Override
				protected void updateItemNotEmpty(@Nonnull T quantity) {
					setText(numberFormat.format(quantity));
				}
			};
		}
	}


    /**
     * Currency-formatted factory with no extra style class and a no-op conditional styler.
     */
    public static <S, T extends BigDecimal> BigDecimalCellFactory<S, T> priceCellFactory() {
        return priceCellFactory(null);
    }

    public static <S, T extends BigDecimal> BigDecimalCellFactory<S, T> priceCellFactory(String styleName) {
        return new BigDecimalCellFactory<>(Formats.CURRENCY_FORMAT, styleName);
    }
	
    /**
     * On each update the applier receives the cell and the value, or null when the row is empty.
     */
    public static <S, T extends BigDecimal> BigDecimalCellFactory<S, T> priceCellFactory(String styleName, BiConsumer<TableCell<S, T>, T> conditionalStyleApplier) {
        return new BigDecimalCellFactory<>(Formats.CURRENCY_FORMAT, styleName, conditionalStyleApplier);
    }
	
	
	public BigDecimalCellFactory() {
		this(NumberFormat.getNumberInstance());
	}

	/**
	 * @param numberFormatPattern
	 *            see {@link DecimalFormat}; for a locale specific format use {@link #BigDecimalCellFactory(NumberFormat)}
	 */
	public BigDecimalCellFactory(String numberFormatPattern) {
		this(new DecimalFormat(numberFormatPattern));
	}

	/**
	 * Leaves styleName null, so cells get only the right-align-cell class.
	 */
	public BigDecimalCellFactory(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		this.conditionalStyleApplier = (cell, value) -> {};
	}

	public BigDecimalCellFactory(NumberFormat numberFormat, String styleName) {
		this(numberFormat, styleName, (cell, value) -> {});
	}
	
	public BigDecimalCellFactory(NumberFormat numberFormat, String styleName, BiConsumer<TableCell<S, T>, T> conditionalStyleApplier) {
		this.numberFormat = numberFormat;
		this.styleName = styleName;
		this.conditionalStyleApplier = conditionalStyleApplier;
	}

	
	
	@Override
	public TableCell<S, T> call(TableColumn<S, T> stTableColumn) {
		return new AbstractTableCell<S, T>() {
			
			{
				if(styleName != null) {
					getStyleClass().add(styleName);
				}
				getStyleClass().add("right-align-cell");
			}
			
			@Override
			protected void updateItemNotEmpty(@Nonnull T quantity) {
				setText(numberFormat.format(quantity));
				// Called after the text is set, so the applier sees the cell already showing the
				// formatted value.
				conditionalStyleApplier.accept(this, quantity);
			}

			@Override
			protected void updateItemEmpty() {
				super.updateItemEmpty();
				// The null value tells the applier the row is empty, so it can remove classes it
				// added for an earlier value in this reused cell.
				conditionalStyleApplier.accept(this, null);
			}
		};
	}
}
