/*
 * Shows a PDF in its own window, page by page, by rendering each page to an image with a JPedal
 * PdfDecoder. The public show methods reset the window to a loading state on the calling thread.
 * They then read or open the bytes on a new background thread and hand back to the JavaFX thread
 * with Platform.runLater to show page one. The previous, next and save handlers work on the shared
 * decoder and on pdfData, which the background thread writes and the UI thread reads. Every
 * failure goes through showException, which reports it on the JavaFX thread and then closes the
 * window.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.inject.Inject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;

public class PdfViewerPopup extends AnchorPane {
    private static final Logger logger = Logger.getLogger(PdfViewerPopup.class.getName());
    @FXML Button nextPageButton;
    @FXML Button previousPageButton;
    @FXML Button saveButton;
    @FXML Label pageLabel;
    @FXML BorderPane borderPane;
    @FXML HBox buttonPane;
    private final Stage dialogStage;
    private final PdfDecoder pdfDecoder;
    private final MessageBox messageBox;
    private ImageView imageView;
    /**
     * Current page, counted from 1; only showPage changes it, and only to a value between 1 and
     * the decoder's page count.
     */
    private int pageNumber = 1;
    private ScrollPane scrollPane;
    /**
     * Raw bytes of the open document; volatile because the loader thread sets it while handlers on
     * the JavaFX thread read it for saving and for error reports. It is null after closing.
     */
    private volatile byte[] pdfData;
    /**
     * Set by each URL load; when not null, showException shows it in place of the exception's
     * message. The byte array loads leave it as it was.
     */
    private String errorMessageOverride;

    @Inject
    public PdfViewerPopup(MessageBox messageBox) {
        this.messageBox = messageBox;
        pdfDecoder = new PdfDecoder();

        imageView = new ImageView();
        scrollPane = new ScrollPane();

        // The image view and scroll pane are created before binding so they exist when the first
        // page is shown; the bound UI becomes the scene root.
        Parent ui = (Parent) FXBinder.createAndBindUi(this);

        dialogStage = new Stage();
        dialogStage.setScene(new Scene(ui));

        // Runs when the user closes the window through the window system, which Stage.close() does
        // not trigger, so close() repeats this cleanup itself.
        dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent windowEvent) {
                pdfDecoder.closePdfFile();
                pdfData = null;
            }
        });
    }

    public void init(Stage parentStage) {
        // Adds the parent's icons to this window's list; calling it again adds them again.
        dialogStage.getIcons().addAll(parentStage.getIcons());
    }

    public void showPdfFromUrl(final String title, final String pdfUrl) {
        showPdfFromUrl(title, pdfUrl, null);
    }

    public void showPdfFromUrl(final String title, final String pdfUrl, final String errorMessageOverride) {
        this.errorMessageOverride = errorMessageOverride;
        // Runs before the download starts, so the window shows a Loading placeholder with the
        // buttons disabled while the bytes arrive.
        initScreen();
        Thread t = new Thread(new Runnable() {
            public void run() {
                pdfData = null;
                try {
                    pdfData = readPdfData(pdfUrl);
                    // A null or empty first read gets exactly one more attempt; whatever the
                    // second read returns goes to the decoder, which reports any problem as an
                    // exception.
                    if (pdfData == null || pdfData.length == 0) {
                        // Try a second time straight away
                        pdfData = readPdfData(pdfUrl);
                    }
                    pdfDecoder.openPdfArray(pdfData);
                    // The bytes were read and opened off the JavaFX thread; the UI update has to
                    // go back onto it.
                    Platform.runLater(new Runnable() {
                       public void run() {
                           showFirstPage(title);
                       }
                    });
                } catch (Exception e) {
                    showException(e);
                }
            }
        });
        t.start();
        // Shown at once without waiting for the background thread, so the loading state appears
        // first.
        dialogStage.show();
    }

    private byte[] readPdfData(String pdfUrl) throws IOException {
        // Stays true unless the read completes. Closeables.close then swallows a close failure
        // only when the read already threw, so the first exception reaches the caller; after a
        // good read, a close failure is thrown.
        boolean threw = true;

        InputStream inputStream = new URL(pdfUrl).openStream();
        try {
            byte[] bytes = ByteStreams.toByteArray(inputStream);
            threw = false;
            return bytes;
        } finally {
            Closeables.close(inputStream, threw);
        }
    }

    public void showPdfFromByteArray(final String title, final byte[] pdfData) {
        showPdfFromByteArray(title, pdfData, /* singlePageOnly */ false);
    }
    
    public void showPdfFromByteArray(final String title, final byte[] pdfData, boolean singlePageOnly) {
        // Single page mode hides the arrows, the save button and the page label; setManaged(false)
        // also frees the button bar's layout space. The buttons are hidden, not disabled.
        if (singlePageOnly)
        {
            initTitle();
            scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            previousPageButton.setVisible(false);
            nextPageButton.setVisible(false);
            saveButton.setVisible(false);
            pageLabel.setVisible(false);
            buttonPane.setManaged(false);
            buttonPane.setVisible(false);
        }
        else
        {
            initScreen();
        }
        // The caller's array is opened as given, with no retry on empty input; a decoder failure
        // ends the thread before any page is shown.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    PdfViewerPopup.this.pdfData = pdfData;
                    pdfDecoder.openPdfArray(pdfData);
                } catch (Exception e) {
                    showException(e);
                    return;
                }
                Platform.runLater(new Runnable() {
                   public void run() {
                       showFirstPage(title);
                   }
                });
            }
        });
        t.start();
        dialogStage.show();
    }

    private void initTitle() {
        // The window is restored and closed if it is open, so the later show() opens it again in
        // the loading state.
        if (dialogStage.isIconified())
        {
            dialogStage.setIconified(false);
        }
        if (dialogStage.isShowing())
        {
            dialogStage.close();
        }
        pageLabel.setText("");
        // A placeholder label takes the centre until showFirstPage puts the scroll pane back.
        borderPane.setCenter(new Label("Loading..."));
        dialogStage.setTitle("Loading...");
    }

    private void initScreen() {
        initTitle();

        previousPageButton.setDisable(true);
        nextPageButton.setDisable(true);
        saveButton.setDisable(true);
    }    
    
    private void showFirstPage(String title) {
        // Runs on the JavaFX thread after the decoder has opened the document.
        scrollPane.setContent(imageView);
        borderPane.setCenter(scrollPane);
        dialogStage.setTitle(title);

        previousPageButton.setDisable(false);
        nextPageButton.setDisable(false);
        saveButton.setDisable(false);

        showPage(1);
    }

    @FXML
    public void handlePreviousPage(ActionEvent e) {
        // On page 1 this asks for page 0, which showPage ignores.
        showPage(pageNumber - 1);
    }

    @FXML
    public void handleNextPage(ActionEvent e) {
        showPage(pageNumber + 1);
    }

    private void showPage(int page) {
        // Out-of-range requests are dropped. Example: with 3 pages, next on page 3 asks for page
        // 4, which fails the first test and leaves the page, label and image unchanged.
        if (page <= pdfDecoder.getPageCount() && page >= 1) {
            pageNumber = page;
            pageLabel.setText(String.format("Page %d of %d", pageNumber, pdfDecoder.getPageCount()));
            // Next shows only below the last page and previous only above page 1, so a one-page
            // document shows neither.
            nextPageButton.setVisible(page < pdfDecoder.getPageCount());
            previousPageButton.setVisible(page > 1);

            // Scaling and high-resolution display are set before every render, so each page comes
            // out at the same 1.4 factor.
            pdfDecoder.scaling = 1.4f;
            pdfDecoder.useHiResScreenDisplay(true);
            try {
                BufferedImage img = pdfDecoder.getPageAsImage(page);
                // The decoder returns an AWT BufferedImage; SwingFXUtils converts it to a JavaFX
                // Image.
                Image i = SwingFXUtils.toFXImage(img, null);
                imageView.setImage(i);
                // Reset scroll bars
                scrollPane.setHvalue(scrollPane.getHmin());
                scrollPane.setVvalue(scrollPane.getVmin());
            } catch (PdfException e) {
                showException(e);
            }
        }
        // Ignore requests to go to the next/previous pages if they are at the min/max
    }

    private void showException(final Exception e) {
        // Called from the loader threads and from the JavaFX thread, so the report is always
        // queued onto the JavaFX thread.
        Platform.runLater(new Runnable() {
            public void run() {
                String message;
                // Message choice: the override if it is set; otherwise a special report when the
                // decoder says no startxref was found; otherwise the exception's own message.
                if (errorMessageOverride != null)
                {
                    message = errorMessageOverride;
                }
                else if (e.getMessage() != null && e.getMessage().contains("No Startxref found in last 1024 bytes"))
                {
                    // Stays null unless the bytes are written out, so a failed write only drops
                    // that line from the message.
                    String createdFile = null;
                    if (pdfData != null)
                    {
                        try
                        {
                            // The rejected bytes go to a new temp file with the prefix invalidPdf
                            // so they can be inspected.
                            File tempFile = File.createTempFile("invalidPdf", ".pdf");
                            boolean threw = true;
                            OutputStream out = new FileOutputStream(tempFile);
                            try
                            {
                                out.write(pdfData);
                                threw = false;
                            }
                            finally
                            {
                                Closeables.close(out, threw);
                            }
                            createdFile = tempFile.getAbsolutePath();
                        }
                        catch (IOException e1)
                        {
                            // ignore error - the user will see the pdf decoder exception
                        }
                    }

                    // Example: for 512 bytes saved to a temp file, the message has three lines:
                    // the invalid PDF line, the created file path, and PDF size 512 bytes.
                    message = "Error showing PDF: Not a valid PDF document";
                    if (createdFile != null)
                    {
                        message += "\nCreated file with invalid content: " + createdFile;
                    }
                    if (pdfData == null)
                    {
                        message += "\nPDF data is empty";
                    }
                    else
                    {
                        message += "\nPDF size " + pdfData.length + " bytes";
                    }
                }
                else
                {
                    message = e.getMessage();
                }
                messageBox.showThrowable("Error", message, e);
                logger.log(Level.SEVERE, "Error showing PDF", e);

                // Every reported error ends by closing the window, which releases the decoder and
                // drops pdfData.
                close();
            }
        });
    }

    @FXML
    public void handleSave(ActionEvent e) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Save PDF");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf"));

        //Show save file dialog
        File pdfFile = fileChooser.showSaveDialog(dialogStage.getOwner());
        // A null file means the dialog was cancelled, and nothing is written.
        if (pdfFile != null) {
            // If they chose the PDF but it does not end with .pdf then add the extension.
            if (!pdfFile.getAbsolutePath().toLowerCase().endsWith(".pdf"))
            {
                // Case is ignored: report.PDF is kept, and report becomes report.pdf.
                pdfFile = new File(pdfFile.getAbsolutePath() + ".pdf");
            }

            InputStream from = null;
            OutputStream to = null;
            try
            {
                from = new ByteArrayInputStream(pdfData);
                to = new FileOutputStream(pdfFile);
                ByteStreams.copy(from, to);
                // The popup closes only after a successful copy; after an IOException it stays
                // open and the error is shown.
                close();
            }
            catch (IOException ex)
            {
                messageBox.showThrowable("Error", "Error saving PDF: " + ex.getMessage(), ex);
                logger.log(Level.SEVERE, "Error saving PDF", ex);
            }
            finally
            {
                // Each stream is closed on its own and close failures are ignored, so one failing
                // close does not skip the other.
                if (from != null)
                {
                    try
                    {
                        from.close();
                    }
                    catch (IOException e1)
                    {
                        // ignore exceptions on close
                    }
                }
                if (to != null)
                {
                    try
                    {
                        to.close();
                    }
                    catch (IOException e1)
                    {
                        // ignore exceptions on close
                    }
                }
            }
        }
    }

    public void close() {
        // Stage.close() does not fire the close request handler, so the decoder and the bytes are
        // released here as well.
        if (dialogStage.isShowing()) {
            dialogStage.close();
        }
        pdfDecoder.closePdfFile();
        pdfData = null;
    }
}
