/*
 * Saves a snapshot of a node or scene as a PNG file the user picks, then offers to open it. Both
 * public methods take the snapshot first and pass it to saveSnapshot. saveSnapshot asks for the
 * file, writes it with ImageIO and reports the outcome through MessageBox.
 */
package au.com.bravitro.trademax.client.support;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

/**
 * Support class for generating screen shots.
 */
public class ScreenshotGenerator {

    private static final Logger logger = Logger.getLogger(ScreenshotGenerator.class.getName());
    private final MessageBox messageBox;
    private final DesktopIntegration desktopIntegration;

    @Inject
    public ScreenshotGenerator(MessageBox messageBox, DesktopIntegration desktopIntegration) {
        this.messageBox = messageBox;
        this.desktopIntegration = desktopIntegration;
    }

    public void saveScreenshot(Node node) {
        // With null parameters and a null image, the snapshot uses default parameters and a new
        // image sized to the node.
        saveSnapshot(node.snapshot(null, null));
    }

    public void saveScreenshot(Scene scene) {
        saveSnapshot(scene.snapshot(null));
    }

    private void saveSnapshot(final WritableImage snapshot) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Save Screenshot");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG (*.png)", "*.png"));

        // The dialog has no owner window
        File imageFile = fileChooser.showSaveDialog(null);
        // A cancelled dialog returns null, and nothing is saved.
        if (imageFile != null) {
            // If the chosen file does not end with .png then add the extension.
            if (!imageFile.getAbsolutePath().endsWith(".png"))
            {
                // The test is case-sensitive: shot.PNG becomes shot.PNG.png.
                imageFile = new File(imageFile.getAbsolutePath() + ".png");
            }

            try {
                // The JavaFX image is converted to an AWT image because ImageIO writes only AWT
                // images.
                ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", imageFile);
                // Copied into a final local so the button's anonymous handler can use it.
                final File generatedFile = imageFile;
                // The open button is the default and passes the file to desktopIntegration; the OK
                // button has no handler of its own.
                MessageBox.ButtonDescriptor openButton = MessageBox.ButtonDescriptor.newBuilder("Open Screenshot").defaultButton().eventHandler(new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent actionEvent) {
                        desktopIntegration.open(generatedFile);
                    }
                }).build();
                MessageBox.ButtonDescriptor okButton = MessageBox.ButtonDescriptor.newBuilder("OK").build();
                messageBox.showMessage("Save Screenshot", "Screenshot created", openButton, okButton);
            } catch (IOException e) {
                // Write failures are logged at WARNING and shown to the user without the exception
                // details.
                logger.log(Level.WARNING, "Error creating screenshot", e);
                messageBox.showMessage("Save Screenshot", "Error creating screenshot");
            }
        }
    }
}
