/*
 * Renders Date values as right-aligned times of day. It uses a DateFormat chosen per factory, a
 * shared hour-minute-second format by default.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class TimeCellFactory<S, T extends Date> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
    /**
     * "H:mm:ss" gives 24-hour time with an unpadded hour, e.g. 09:05:03 shows "9:05:03" and
     * 14:30:00 shows "14:30:00"; no date part is shown.
     */
    private static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("H:mm:ss");

    private final DateFormat dateFormat;

    public TimeCellFactory() {
        // Every factory built with the no-arg constructor shares this one static instance.
        this(DEFAULT_DATE_FORMAT);
    }

    public TimeCellFactory(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public TableCell<S, T> call(TableColumn<S, T> stTableColumn) {
        return new AbstractTableCell<S, T>() {
            {
                setAlignment(Pos.CENTER_RIGHT);
            }

            @Override
            protected void updateItemNotEmpty(@Nonnull T time) {
               // All cells from one factory format through the same DateFormat instance.
               setText(dateFormat.format(time));
            }
        };
    }
}
