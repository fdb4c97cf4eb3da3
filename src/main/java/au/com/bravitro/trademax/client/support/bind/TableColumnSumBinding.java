package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Listens for changes to a list property of type T and computes the total from the provided callback
 */
public class TableColumnSumBinding<T> extends AbstractListPropertyBinding<T, BigDecimal> {

    /**
     * Set up listeners
     * @param tableView Cannot be null
     * @param tableColumn Cannot be null
     */
    public TableColumnSumBinding(final TableView<T> tableView, final TableColumn<T, BigDecimal> tableColumn) {
        // Each row contributes the column's cell observable for that item, so the total follows
        // what the column shows. The column needs a cell value factory.
        super(tableView.getItems(), new Callback<T, ObservableValue<BigDecimal>>() {
            @Override
            public ObservableValue<BigDecimal> call(T t) {
                return tableColumn.getCellObservableValue(t);
            }
        });
    }

    //Simply adds the bigdecimals together.
    @Override
    protected BigDecimal doCompute(List<T> list, Callback<T, ObservableValue<BigDecimal>> getPropertyCallback) {
        BigDecimal sum = BigDecimal.ZERO;

        for (T item : list) {
            ObservableValue<BigDecimal> bigDecimalObservable = getPropertyCallback.call(item);
            // Rows with a null cell value are skipped rather than counted as zero. An empty list
            // sums to BigDecimal.ZERO. The sum takes the larger scale, e.g. 1.5 + 2.25 = 3.75.
            if (bigDecimalObservable.getValue() != null) {
                sum = sum.add(bigDecimalObservable.getValue());
            }
        }

        return sum;
    }

    public static <T> TableColumnSumBinding<T> create(TableView<T> tableView, TableColumn<T, BigDecimal> tableColumn) {
        return new TableColumnSumBinding<T>(tableView, tableColumn);
    }
}
