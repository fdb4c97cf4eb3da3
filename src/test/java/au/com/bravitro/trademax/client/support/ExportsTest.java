/*
 * Runs the export and message helpers against real JavaFX controls and checks both the file each
 * one writes and the message box it shows. Each test builds its input, runs the helper on the FX
 * thread through Fx, and then reads the result back. When a native save dialog is involved, a
 * thread from Dialogs.answerSaveDialog is started first so it is already polling for the dialog,
 * and the test joins that thread before reading the file. RecordingDesktop replaces
 * DesktopIntegration so that files offered for opening are collected instead of launched. Stages
 * left showing are closed by title so later lookups by the same title do not find them.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.util.Callback;

import au.com.bravitro.trademax.client.support.table.export.CallbackBasedStringTableGenerator;

import javax.imageio.ImageIO;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportsTest {

    /** Records the file handed to the desktop instead of opening a file manager. */
    static class RecordingDesktop extends DesktopIntegration {
        /**
         * Every file passed to open, in call order; the tests compare it with the one file they
         * expect the helper to offer.
         */
        final List<File> opened = new ArrayList<>();

        RecordingDesktop(MessageBox messageBox) {
            super(messageBox);
        }

        @Override
        public void open(File file) {
            // Only records the file and does not call super, so no desktop application is started
            // while the assertions run.
            opened.add(file);
        }
    }

    /**
     * JUnit creates and deletes this directory for each test, so output files from different tests
     * never collide.
     */
    @TempDir
    Path dir;

    @Test
    void csvExportWritesTheTableAndOffersTheWrittenFile() throws Exception {
        MessageBox messageBox = new MessageBox();
        RecordingDesktop desktop = new RecordingDesktop(messageBox);
        // Each column reads its cell from the row array by position, so column i shows element i
        // of every row; the second row's null date checks how an empty cell is written.
        TableView<Object[]> table = Fx.call(() -> {
            TableView<Object[]> view = new TableView<>(FXCollections.observableArrayList(
                    new Object[] {"say \"hi\"", new BigDecimal("12.50"), new GregorianCalendar(2024, 2, 5).getTime()},
                    new Object[] {"plain", new BigDecimal("3"), null}));
            for (int i = 0; i < 3; i++) {
                final int index = i;
                TableColumn<Object[], Object> column = new TableColumn<>(new String[] {"Name", "Amount", "Date"}[i]);
                column.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue()[index]));
                view.getColumns().add(column);
            }
            return view;
        });
        // The path is given without an extension; the assertion reads trades.csv, so the exporter
        // is expected to add it.
        File chosen = dir.resolve("trades").toFile();
        Thread answer = Dialogs.answerSaveDialog("Export As CSV", chosen);
        Fx.run(() -> new CsvExporter(messageBox, desktop).exportCsv(table));
        // Waits until the path has been typed and the dialog confirmed before the file is read.
        answer.join();

        File written = dir.resolve("trades.csv").toFile();
        // The expected text needs a header row, CRLF line ends, the quoted name wrapped in quotes
        // with each inner quote doubled, the 12.50 amount written as 12.5, the date as
        // day/month/year with GregorianCalendar's zero-based month shown one higher, and the null
        // written as an empty last field.
        assertEquals("Name,Amount,Date\r\n\"say \"\"hi\"\"\",12.5,05/03/2024\r\nplain,3,\r\n",
                Files.readString(written.toPath()));
        Fx.run(() -> {
            Stage dialog = Dialogs.stage("CSV Export");
            assertEquals("CSV Export successful", messageBox.message.getText());
            // The message box's first button must be Open; firing it has to close the box and hand
            // the written .csv file, not the chosen name, to the desktop.
            Button open = (Button) messageBox.buttonPane.getChildren().get(0);
            assertEquals("Open", open.getText());
            open.fire();
            assertEquals(false, dialog.isShowing());
        });
        assertEquals(List.of(written), desktop.opened);
    }

    @Test
    void excelExportWritesOneTypedSheetPerGeneratorAndOpensIt() throws Exception {
        MessageBox messageBox = new MessageBox();
        RecordingDesktop desktop = new RecordingDesktop(messageBox);
        // Callback i returns element i of a row, matching the three header names in order.
        List<Callback<Object[], Object>> callbacks = List.of(row -> row[0], row -> row[1], row -> row[2]);
        CallbackBasedStringTableGenerator<Object[]> generator = new CallbackBasedStringTableGenerator<>(
                List.<Object[]>of(new Object[] {new BigDecimal("12.5"), "abc", null}),
                List.of("Qty", "Code", "Note"), callbacks);

        // No save dialog is answered here; the exported file is known only through what the
        // exporter passes to desktop.open.
        new ExcelExporter(desktop, messageBox).exportSpreadSheet(
                List.of(new StringTableGeneratorAndName("Trades", generator)));

        assertEquals(1, desktop.opened.size());
        // HSSFWorkbook reads the binary .xls format, and one named generator must yield exactly
        // one sheet carrying that name.
        try (HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(desktop.opened.get(0).toPath()))) {
            assertEquals(1, workbook.getNumberOfSheets());
            HSSFSheet sheet = workbook.getSheet("Trades");
            assertEquals("Qty", sheet.getRow(0).getCell(0).getStringCellValue());
            // The BigDecimal must become a numeric cell, the string a text cell, and the null a
            // BLANK cell rather than an empty string.
            assertEquals(12.5, sheet.getRow(1).getCell(0).getNumericCellValue());
            assertEquals("abc", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals(CellType.BLANK, sheet.getRow(1).getCell(2).getCellType());
        }
    }

    @Test
    void messageBoxRunsTheDefaultButtonAndTruncatesAfterTenLines() {
        MessageBox messageBox = new MessageBox();
        List<String> pressed = new ArrayList<>();
        Fx.run(() -> {
            messageBox.showMessage("Confirm", "start",
                    MessageBox.ButtonDescriptor.newBuilder("Yes").defaultButton()
                            .eventHandler(event -> pressed.add("Yes")).build(),
                    MessageBox.ButtonDescriptor.newBuilder("No").cancelButton().build());
            // Seven lines are appended but only five are kept, each after a blank line, before the
            // truncation note replaces the rest.
            for (int i = 1; i <= 7; i++) {
                messageBox.appendToMessage("line " + i);
            }
            assertEquals("start\n\nline 1\n\nline 2\n\nline 3\n\nline 4\n\nline 5"
                    + "\n\n(Truncated - Information added to logfile)", messageBox.message.getText());
            Stage dialog = Dialogs.stage("Confirm");
            // The Yes descriptor was built as the default button and given first, so its Button is
            // expected first in the pane; firing it runs its handler and closes the dialog.
            Button yes = (Button) messageBox.buttonPane.getChildren().get(0);
            assertEquals(true, yes.isDefaultButton());
            yes.fire();
            assertEquals(List.of("Yes"), pressed);
            assertEquals(false, dialog.isShowing());
        });
    }

    @Test
    void browsingAMalformedUrlShowsTheErrorWithItsStackTrace() {
        MessageBox messageBox = new MessageBox();
        Fx.run(() -> {
            // The space makes the URL invalid; the error box must carry the URISyntaxException's
            // stack trace in a TextArea under an "Error Details:" label.
            new DesktopIntegration(messageBox).browse("http://bad url");
            assertEquals("Error opening file", messageBox.message.getText());
            VBox details = (VBox) messageBox.additionalNode.getChildren().get(0);
            assertEquals("Error Details:", ((Label) details.getChildren().get(0)).getText());
            assertTrue(((TextArea) details.getChildren().get(1)).getText().startsWith("java.net.URISyntaxException"));
            // Closed so that a later lookup of a showing stage titled Error, as in the PDF test,
            // does not find this one.
            Dialogs.stage("Error").close();
        });
    }

    @Test
    void screenshotOfASceneIsSavedAsPngOfItsSize() throws Exception {
        MessageBox messageBox = new MessageBox();
        // The scene is 120 by 80, which the saved PNG must match exactly.
        Scene scene = Fx.call(() -> new Scene(new StackPane(new Label("shot")), 120, 80));
        // The path is given without an extension; the image is read back from shot.png.
        Thread answer = Dialogs.answerSaveDialog("Save Screenshot", dir.resolve("shot").toFile());
        Fx.run(() -> new ScreenshotGenerator(messageBox, new RecordingDesktop(messageBox)).saveScreenshot(scene));
        answer.join();

        java.awt.image.BufferedImage image = ImageIO.read(dir.resolve("shot.png").toFile());
        assertEquals(120, image.getWidth());
        assertEquals(80, image.getHeight());
        Fx.run(() -> {
            assertEquals("Screenshot created", messageBox.message.getText());
            // The confirmation box is found by this title and closed.
            Dialogs.stage("Save Screenshot").close();
        });
    }

    @Test
    void pdfViewerPagesThroughAPdfSavesItAndRefusesOtherBytes() throws Exception {
        byte[] pdf = twoPagePdf();
        MessageBox messageBox = new MessageBox();
        PdfViewerPopup viewer = Fx.call(() -> new PdfViewerPopup(messageBox));
        Fx.run(() -> viewer.showPdfFromByteArray("Statement", pdf));
        // The label is waited for rather than asserted at once, because the viewer may fill it
        // after showPdfFromByteArray returns.
        Fx.waitUntil(() -> "Page 1 of 2".equals(viewer.pageLabel.getText()));
        Fx.run(() -> {
            // The previous button must be hidden on the first page and the next button on the
            // last; the handlers are called directly with a null event.
            assertEquals(false, viewer.previousPageButton.isVisible());
            viewer.handleNextPage(null);
            assertEquals("Page 2 of 2", viewer.pageLabel.getText());
            assertEquals(false, viewer.nextPageButton.isVisible());
            viewer.handlePreviousPage(null);
            assertEquals("Page 1 of 2", viewer.pageLabel.getText());
        });
        Thread answer = Dialogs.answerSaveDialog("Save PDF", dir.resolve("statement").toFile());
        Fx.run(() -> viewer.handleSave(null));
        answer.join();
        // Save must write exactly the bytes that were shown, under the extension-less name plus
        // .pdf.
        assertArrayEquals(pdf, Files.readAllBytes(dir.resolve("statement.pdf")));

        Fx.run(() -> viewer.showPdfFromByteArray("Broken", "not a pdf".getBytes()));
        // Bytes that are not a PDF must produce an Error stage, waited for because it may appear
        // after the call returns.
        Fx.waitUntil(() -> Dialogs.stage("Error") != null);
        Fx.run(() -> {
            assertTrue(messageBox.message.getText().startsWith("Error showing PDF: Not a valid PDF document"),
                    messageBox.message.getText());
            Dialogs.stage("Error").close();
        });
    }

    /** A two-page PDF with one line of text a page. */
    static byte[] twoPagePdf() {
        // Object i + 1 is objects[i]: catalog 1 points to page tree 2, which lists pages 3 and 4,
        // and each page draws its own content stream, 5 or 6, with the shared font 7.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 5 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 6 0 R /Resources << /Font << /F1 7 0 R >> >> >>",
                stream("BT /F1 12 Tf 20 50 Td (Page one) Tj ET"),
                stream("BT /F1 12 Tf 20 50 Td (Page two) Tj ET"),
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // The offset of the "N 0 obj" line is recorded before appending it; the header
            // "%PDF-1.4\n" is 9 characters, so object 1 starts at 9.
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The xref table covers objects 0 to 7, hence 8 entries and /Size 8; entry 0 is the
        // free-list head, and each later entry is 10 + 1 + 5 + 1 + 1 + 1 + 1 = 20 characters.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // ISO-8859-1 maps each character to one byte, so the character offsets recorded above are
        // also byte offsets.
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String stream(String content) {
        // /Length is the content's character count, which equals its byte count here; for the
        // first page's content it is 38.
        return "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
    }
}
