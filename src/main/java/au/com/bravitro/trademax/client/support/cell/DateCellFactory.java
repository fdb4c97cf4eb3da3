/*
 * Makes table cells that format a Date with one SimpleDateFormat shared by every cell of the
 * factory, and can tag each cell with a CSS style class.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DateCellFactory<T> implements Callback<TableColumn<T, Date>,TableCell<T, Date>> {
  private final SimpleDateFormat dateFormat;
  private final String styleClass;

  private static class DateFormatTableCell<T> extends TableCell<T,Date> {
    private final SimpleDateFormat dateFormat;

    private DateFormatTableCell(SimpleDateFormat dateFormat, String styleClass) {
      this.dateFormat = dateFormat;
      // A null style class is skipped, so the cell keeps only its default classes.
      if (styleClass != null) {
        this.getStyleClass().add(styleClass);
      }
    }

    @Override
    protected void updateItem(Date item, boolean empty) {
      super.updateItem(item, empty);

      // A null date and an empty row both clear the text, so reused cells drop their earlier
      // value.
      if ((item != null) && !empty) {
        setText(dateFormat.format(item));
      } else {
        setText(null);
      }
    }
  }

  public DateCellFactory() {
    // Defaults to a day/month/year pattern with a four-digit year and no style class.
    this("dd/MM/yyyy");
  }

  public DateCellFactory(String dateFormatPattern) {
    this(dateFormatPattern, null);
  }

  public DateCellFactory(String dateFormatPattern, String styleClass) {
    this.styleClass = styleClass;
    dateFormat = new SimpleDateFormat(dateFormatPattern);
  }

  @Override
  public TableCell<T, Date> call(TableColumn<T, Date> param) {
    return new DateFormatTableCell<>(dateFormat, styleClass);
  }
}
