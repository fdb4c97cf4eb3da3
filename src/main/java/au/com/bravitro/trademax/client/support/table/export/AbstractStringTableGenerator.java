package au.com.bravitro.trademax.client.support.table.export;

import java.util.List;

/**
 * Base of the generators that turn tabular data into rows of cells for the exporters.
 */
public abstract class AbstractStringTableGenerator {

    /**
     * @param stringValues whether the caller writes the values as text (CSV) rather than typed cells (Excel)
     * @return the header row followed by the data rows
     */
    public abstract List<List<Object>> generateTable(boolean stringValues);

    /**
     * Makes header text safe for the table; quoting is left to the exporter.
     */
    protected String escape(String text) {
        // Null header text becomes an empty string. Any other text is returned unchanged.
        return text == null ? "" : text;
    }
}
