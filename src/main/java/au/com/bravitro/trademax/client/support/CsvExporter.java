/*
 * Asks the user for a save location, writes the generator's rows as comma-separated text with CRLF
 * line ends, and then offers to open the written file. The two-argument exportCsv drives the flow:
 * file chooser, then writeCsvToFile, then displayExportMessage. Any exception along the way is
 * logged and reported through the MessageBox. The dateFormat field is overwritten at the start of
 * each export and read by valueToString for every Date cell, so it is state shared between the
 * entry point and the per-cell conversion.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.table.export.AbstractStringTableGenerator;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;

/**
 * Implementation to export CSV files
 */
public class CsvExporter {

  private static final Logger logger = Logger.getLogger(CsvExporter.class.getName());
  /**
   * Written after every row, including the last.
   */
  protected static final String NEW_LINE = "\r\n";
  private static final String QUOTE = "\"";
  private static final String ESCAPED_QUOTE = "\"\"";

  /**
   * Every export assigns this before any cell is formatted, so this initial value is replaced
   * before it is used.
   */
  private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
  private final MessageBox messageBox;
  private final DesktopIntegration desktopIntegration;

  @Inject
  public CsvExporter(final MessageBox messageBox,
                     final DesktopIntegration desktopIntegration) {
    this.messageBox = messageBox;
    this.desktopIntegration = desktopIntegration;
  }

  public void exportCsv(final AbstractStringTableGenerator csvGenerator) {
    exportCsv(csvGenerator,
              new SimpleDateFormat("dd/MM/yyyy"));
  }

  /**
   * Export data into a CSV file and offer to open the file via desktop integration
   *
   * @param csvGenerator generator for table data to convert
   * @param dateFormat   date format to apply to Date objects on generator
   */
  public void exportCsv(final AbstractStringTableGenerator csvGenerator,
                        final DateFormat dateFormat) {
    this.dateFormat = dateFormat;
    try {
      final FileChooser fileChooser = new FileChooser();
      fileChooser.setTitle("Export As CSV");
      fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV (*.csv)",
                                                                            "*.csv"));
      // A null owner leaves the dialog unattached to any window. A null result means the user
      // cancelled, and then nothing is written and no message is shown.
      final File csvFile = fileChooser.showSaveDialog(null);

      if (csvFile != null) {
        displayExportMessage(writeCsvToFile(csvGenerator,
                                            csvFile));
      }
    } catch (Exception ex) {
      // Any failure, from the dialog, the generator or the write, ends here. The details go to the
      // log and the user sees a generic message.
      logger.log(Level.WARNING,
                 "Error creating CSV file",
                 ex);
      messageBox.showMessage("CSV Export",
                             "Error creating file");
    }
  }

  private File writeCsvToFile(final AbstractStringTableGenerator csvGenerator,
                              File csvFile) throws Exception {

    // Adds ".csv" when the name lacks it in any letter case: "report" becomes "report.csv" while
    // "Report.CSV" is kept. The returned file is the one written, so the Open button opens that
    // path.
    if (!csvFile.getAbsolutePath().toLowerCase().endsWith(".csv")) {
      csvFile = new File(csvFile.getAbsolutePath() + ".csv");
    }
    PrintWriter printWriter = null;
    try {
      printWriter = new PrintWriter(csvFile);
      List<List<Object>> rows = csvGenerator.generateTable(true);
      for (List cells : rows) {
        Iterator columns = cells.iterator();
        while (columns.hasNext()) {
          Object cell = columns.next();
          String cellString = valueToString(cell);
          printWriter.print(cellString);
          // Commas go only between cells, so cells a, b and c give "a,b,c" with no trailing comma.
          if (columns.hasNext()) {
            printWriter.print(",");
          }
        }
        printWriter.print(NEW_LINE);
      }
      // PrintWriter does not throw on write failures, so checkError is how one is detected.
      // Throwing here sends it to the caller's error message.
      if (printWriter.checkError()) {
        throw new IOException("PrintWriter has reported error");
      }
    } finally {
      if (printWriter != null) {
        printWriter.close();
      }
    }
    return csvFile;

  }

  private void displayExportMessage(final File file) {
    MessageBox.ButtonDescriptor openButton = MessageBox.ButtonDescriptor.newBuilder("Open")
                                                                    .defaultButton()
                                                                    .eventHandler(new EventHandler<ActionEvent>() {
                                                                      @Override
                                                                      public void handle(final ActionEvent event) {
                                                                        desktopIntegration.open(file);
                                                                      }
                                                                    })
                                                                    .build();
    MessageBox.ButtonDescriptor okButton = MessageBox.ButtonDescriptor.newBuilder("OK")
                                                                  .build();
    messageBox.showMessage("CSV Export",
                           "CSV Export successful",
                           openButton,
                           okButton);

  }

  /**
   * Export table view data to a CSV file
   * @param tableView table view to generate CSV file from
   */
  public void exportCsv(final TableView tableView) {
    exportCsv(new TableViewStringGenerator(tableView));
  }

  private String valueToString(final Object value) {
    if (value != null) {
      if (value instanceof BigDecimal) {
        // For example 12.500 gives "12.5" and 1E+2 gives "100". Numbers and dates skip escape.
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
      } else if (value instanceof Date) {
        return dateFormat.format((Date) value);
      } else {
        return escape(value.toString());
      }
    } else {
      return "";
    }
  }

  /**
   * Doubles each quote, then wraps the value in quotes if it holds a comma, quote or newline. For
   * example, He said "hi" becomes "He said ""hi""" and a,b becomes "a,b"; null becomes an empty
   * string.
   */
  protected static String escape(String value) {
    if (value == null) {
      return "";
    }
    if (value.contains(QUOTE)) {
      value = value.replace(QUOTE,
                            ESCAPED_QUOTE);
    }
    if (value.contains(",") || value.contains(QUOTE) || value.contains("\n")) {
      value = QUOTE + value + QUOTE;
    }
    return value;
  }

}
