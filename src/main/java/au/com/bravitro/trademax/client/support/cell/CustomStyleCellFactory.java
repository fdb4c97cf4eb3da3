/*
 * Wraps another table cell factory: the wrapped factory creates each cell, which then gets the
 * extra CSS style classes given at construction.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class CustomStyleCellFactory<S,T> implements Callback<TableColumn<S,T> , TableCell<S,T>> {

  private final String[] styles;
  Callback<TableColumn<S, T>, TableCell<S, T>> underlyingCellFactory;

  public CustomStyleCellFactory(Callback<TableColumn<S,T>, TableCell<S,T>> underlyingCellFactory, String... styles) {
    this.underlyingCellFactory = underlyingCellFactory;
    this.styles = styles;
  }

  @Override
  public TableCell<S, T> call(final TableColumn<S, T> param) {
    final TableCell<S, T> cell = underlyingCellFactory.call(param);
    // An empty styles array adds nothing, so the wrapped cell comes back as it was.
    cell.getStyleClass().addAll(styles);
    return cell;
  }
}
