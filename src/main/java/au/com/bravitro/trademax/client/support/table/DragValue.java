package au.com.bravitro.trademax.client.support.table;

import java.io.Serializable;

import javafx.scene.input.DataFormat;

/**
 * Value carried by the drag of a {@link MyTableView} row.
 */
public class DragValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A single constant, because creating a second DataFormat with the same id throws. Drag source
     * and target must both use it.
     */
    public static final DataFormat DATA_FORMAT = new DataFormat(DragValue.class.getName());
}
