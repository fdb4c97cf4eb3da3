/*
 * CSS style class names shared by the client's tables, alerts and buttons, plus helpers that tag a
 * table column header with an alignment class. The strings take effect only where a stylesheet
 * defines matching selectors, and the private constructor stops instantiation.
 */
package au.com.bravitro.trademax.client.support.style;

import javafx.scene.control.TableColumnBase;

public class Styles {

    /**
     * The plain alignment names are for cells. The separate names ending in HEADER_CELL are the
     * ones the helpers below put on columns.
     */
    public static final String RIGHT_ALIGN_CELL = "right-align-cell";
    public static final String LEFT_ALIGN_CELL = "left-align-cell";
    public static final String MULTI_LINE_CELL_TOP_LINE = "top-line";
    public static final String MULTI_LINE_CELL_BOTTOM_LINE = "bottom-line";
    public static final String ORDERS_TABLE_WARNING = "orders-warning";
    public static final String ALERT_ANNOUNCEMENT = "alert-box-announcement";
    public static final String ALERT_REJECTION = "alert-box-rejection";
    public static final String QUOTE_REQUEST_BUTTON = "quote-request-button";
    public static final String BROWSER_BUTTON = "browser-button";
    public static final String ORDERS_TABLE_AGGRESSIVE = "aggressive";
    public static final String CENTER_ALIGN_CELL = "center-align-cell";
    public static final String RIGHT_ALIGN_HEADER_CELL = "right-align-header-cell";
    public static final String LEFT_ALIGN_HEADER_CELL = "left-align-header-cell";
    public static final String CENTER_ALIGN_HEADER_CELL = "center-align-header-cell";

    private Styles() {

    }

    /**
     * Adds rather than replaces, so calling two of these helpers on one column leaves both classes
     * on it and the stylesheet decides which one wins.
     */
    public static void alignHeaderLeft(final TableColumnBase<?, ?> tableColumnBase) {
        tableColumnBase.getStyleClass().add(LEFT_ALIGN_HEADER_CELL);
    }

    public static void alignHeaderRight(final TableColumnBase<?, ?> tableColumnBase) {
        tableColumnBase.getStyleClass().add(RIGHT_ALIGN_HEADER_CELL);
    }

    public static void alignHeaderCentre(final TableColumnBase<?, ?> tableColumnBase) {
        tableColumnBase.getStyleClass().add(CENTER_ALIGN_HEADER_CELL);
    }
}
