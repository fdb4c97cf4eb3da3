/*
 * Builds a workbook in the older .xls format with Apache POI from one or more table generators,
 * writes it to a temporary file and opens it with the desktop's default application. Each
 * generator fills its own sheet row by row, then the columns are auto-sized. Numbers are stored as
 * numeric cells and dates as formatted text. Write failures are logged and reported through the
 * MessageBox, and nothing is returned to the caller.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.table.export.AbstractStringTableGenerator;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Implementation to export tabular data to a spread sheet in Excel format
 */
public class ExcelExporter {

  private final Logger logger = Logger.getLogger(ExcelExporter.class.getName());
  /**
   * Never reassigned, so dates are always written as day/month/year text.
   */
  private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
  private final DesktopIntegration desktopIntegration;
  private final MessageBox messageBox;

  @Inject
  public ExcelExporter(final DesktopIntegration desktopIntegration,
                       final MessageBox messageBox) {
    this.desktopIntegration = desktopIntegration;
    this.messageBox = messageBox;
  }

  /**
   * Export and display a spread sheet
   *
   * @param generator to use to extract data to be displayed in Excel Spreadsheet
   */
  public void exportSpreadSheet(final AbstractStringTableGenerator generator) {
    final HSSFWorkbook workbook = new HSSFWorkbook();
    // A single-generator export always uses one sheet named "Sheet1".
    final HSSFSheet sheet = workbook.createSheet("Sheet1");

    fillSheet(sheet,
              generator);

    openWorkbook(workbook);
  }

  public void exportSpreadSheet(final List<StringTableGeneratorAndName> descriptors) {
    final HSSFWorkbook workbook = generateWorkbook(descriptors);
    openWorkbook(workbook);
  }

  /**
   * Generate a spread sheet workbook from the list of table descriptors
   *
   * @param descriptors list of attributes describing tables to place on work book
   * @return a Workbook with the data of tables added
   */
  private HSSFWorkbook generateWorkbook(final List<StringTableGeneratorAndName> descriptors) {
    final HSSFWorkbook workbook = new HSSFWorkbook();
    for (final StringTableGeneratorAndName descriptor : descriptors) {
      // Create a sheet for each data set
      final HSSFSheet sheet = workbook.createSheet(descriptor.getName());
      fillSheet(sheet,
                descriptor.getGenerator());
    }
    return workbook;
  }

  private void fillSheet(final HSSFSheet sheet,
                         final AbstractStringTableGenerator generator) {
    // Sheet row and column indices are taken straight from list positions, so the first generated
    // row lands in sheet row 0.
    final List<List<Object>> data = generator.generateTable(false);
    for (int rowNo = 0; rowNo < data.size(); rowNo++) {
      final List<Object> rowStrings = data.get(rowNo);
      final Row row = sheet.createRow(rowNo);

      for (int colNo = 0; colNo < rowStrings.size(); colNo++) {

        final Cell cell = row.createCell(colNo);
        setCellValue(cell,
                     rowStrings.get(colNo));
      }
    }
    // Only as many columns as the first row holds are auto-sized; cells past that in longer rows
    // keep the default width.
    final int numColumns = getNumColumns(data);
    for (int i = 0; i < numColumns; i++) {
      sheet.autoSizeColumn(i);
    }
  }

  private void setCellValue(Cell cell,
                            final Object cellValue) {
    // A null value leaves the cell created but blank.
    if (cellValue == null) {
      return;
    }

    if (cellValue instanceof BigDecimal) {
      // Converted to double, so a value with more significant digits than a double holds loses
      // precision.
      cell.setCellValue(((BigDecimal) cellValue).doubleValue());
    } else if (cellValue instanceof Double) {
      cell.setCellValue((Double) cellValue);
    } else if (cellValue instanceof Integer) {
      cell.setCellValue((Integer) cellValue);
    } else if (cellValue instanceof Date) {
      // Dates are stored as text, so the spreadsheet will not treat them as date values.
      cell.setCellValue(dateFormat.format((Date) cellValue));
    } else {
      cell.setCellValue(cellValue.toString());
    }
  }

  private int getNumColumns(final List<List<Object>> data) {
    if (data != null && data.size() > 0) {
      final List<Object> firstRow = data.get(0);
      if (firstRow != null) {
        return firstRow.size();
      }
    }
    return 0;
  }

  private void openWorkbook(final HSSFWorkbook workbook) {
    try {
      // Created in the default temp directory with a name starting "sheet" and ending ".xls". It
      // is not deleted here, so the opened application can read it.
      final File file = File.createTempFile("sheet",
                                            ".xls");
      final FileOutputStream fileOut = new FileOutputStream(file);
      try {
        workbook.write(fileOut);
      } finally {
        // Closing in finally releases the stream even if the write fails. The file is opened only
        // after both the write and the close succeed.
        fileOut.close();
      }
      desktopIntegration.open(file);
    } catch (final IOException e) {
      logger.log(Level.WARNING,
                 "Failed to export spread sheet",
                 e);
      messageBox.showMessage("Excel Export",
                             "Error creating file");
    }

  }

}
