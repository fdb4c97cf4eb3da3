/*
 * Makes table cells that show a string either as a Hyperlink or as plain text, chosen for each row
 * by a callback. When the hyperlink fires, the cell passes its row item to a click handler. The
 * factory holds both callbacks and hands them to each cell it creates, and each cell reuses one
 * Hyperlink across updates.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class HyperlinkCellFactory<S> implements Callback<TableColumn<S,String>,TableCell<S,String>> {
  private final Callback<S, Void> hyperlinkClickedHandler;
  private final Callback<S, Boolean> renderAsHyperlinkCallback;

  public class HyperlinkTableCell<Row> extends AbstractTableCell<Row, String> {
    private final Hyperlink hyperlink;
    /**
     * Called on every update with the current row item; its Boolean result is unboxed, so a null
     * answer throws.
     */
    private final Callback<Row, Boolean> renderAsHyperlinkCallback;

    public HyperlinkTableCell(final Callback<Row, Void> hyperlinkClickedHandler, Callback<Row, Boolean> renderAsHyperlinkCallback) {
      this.renderAsHyperlinkCallback = renderAsHyperlinkCallback;
      hyperlink = new Hyperlink();
      hyperlink.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
          // The row is looked up when the click happens, so a reused cell reports the row it
          // currently shows.
          Row row = getRowItem();
          hyperlinkClickedHandler.call(row);
        }
      });
    }

    @Override
    protected void updateItemNotEmpty(@Nonnull String value) {
      Row rowItem = getRowItem();

      if (renderAsHyperlinkCallback.call(rowItem)) {
        // The text goes on the Hyperlink and the cell's own text is cleared so the value is not
        // shown twice; the plain branch removes the graphic for the same reason.
        setGraphic(hyperlink);
        setText(null);
        hyperlink.setText(value);
      } else {
        setGraphic(null);
        setText(value);
      }
    }
  }

  public HyperlinkCellFactory(Callback<S, Void> hyperlinkClickedHandler,
                              Callback<S, Boolean> renderAsHyperlinkCallback) {
    this.hyperlinkClickedHandler = hyperlinkClickedHandler;
    this.renderAsHyperlinkCallback = renderAsHyperlinkCallback;
  }

  @Override
  public TableCell<S, String> call(TableColumn<S, String> param) {
    return new HyperlinkTableCell<>(hyperlinkClickedHandler, renderAsHyperlinkCallback);
  }
}
