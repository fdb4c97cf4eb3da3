/*
 * Wraps another cell factory and sets a fixed alignment on every cell it produces, leaving the
 * content logic untouched. alignCell is a static shorthand that lets the type parameters be
 * inferred at the call site.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class TableCellAlignmentDecorator<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
    private final Callback<TableColumn<S, T>, TableCell<S, T>> decorated;
    private final Pos alignment;

    public TableCellAlignmentDecorator(Callback<TableColumn<S, T>, TableCell<S, T>> decorated, Pos alignment) {
        this.decorated = decorated;
        this.alignment = alignment;
    }

    public TableCell<S, T> call(TableColumn<S, T> tableColumn) {
        TableCell<S, T> cell = decorated.call(tableColumn);
        // Applied after the wrapped factory builds the cell, so it replaces any alignment set
        // during construction. For example, PlainNumberCellFactory's CENTER_RIGHT becomes the
        // given Pos.
        cell.setAlignment(alignment);
        return cell;
    }

    public static <S, T> Callback<TableColumn<S, T>, TableCell<S, T>> alignCell( Callback<TableColumn<S, T>, TableCell<S, T>> decorated, Pos alignment) {
        return new TableCellAlignmentDecorator<S, T>(decorated, alignment);
    }
}
