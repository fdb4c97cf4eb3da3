/*
 * Builds and shows a modal JavaFX dialog with a title, a message label, an optional extra node and
 * a row of buttons made from ButtonDescriptor entries. Every showMessage overload ends in the
 * six-argument List version, which binds a fresh UI, sets up modality and owner, builds the
 * buttons and shows the stage. A button's descriptor handler runs first, and the dialog closes
 * only if that handler returns without throwing. appendToMessage then adds text to the open dialog
 * and caps it, logging anything past the limit.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class MessageBox {

    /**
     * Used only by appendToMessage, to record text that is dropped once the message has
     * overflowed.
     */
    private final static Logger log = Logger.getLogger(MessageBox.class.getName());

    /**
     * The code relies on FXBinder.createAndBindUi filling these three fields before showMessage
     * reads them: the text label, the row that receives the generated buttons, and the container
     * for caller-supplied content.
     */
    @FXML Label message;
    @FXML HBox buttonPane;
    @FXML VBox additionalNode;

    /**
     * Replaced on every showMessage call, so appendToMessage and isShowing always act on the most
     * recently shown dialog.
     */
    private Stage dialogStage;
    private final SceneFactory sceneFactory;
    /**
     * Set once the message reaches the line limit in appendToMessage, and reset by each
     * showMessage.
     */
    private boolean overflow = false;

    @Inject
    public MessageBox(SceneFactory sceneFactory) {
        this.sceneFactory = sceneFactory;
    }

    /**
     * With no SceneFactory, showMessage wraps the dialog root in a plain Scene instead.
     */
    public MessageBox() {
        sceneFactory = null;
    }

    /**
     * The shorter overloads default parent to null, additionalNode to null and canClose to true.
     */
    public void showMessage(Node parent, String title, String message, List<ButtonDescriptor> buttonDescriptors) {
        showMessage(parent, title, message, null, buttonDescriptors);
    }

    public void showMessage(String title, String message, List<ButtonDescriptor> buttonDescriptors) {
        showMessage(title, message, null, buttonDescriptors);
    }

    public void showMessage(Node parent, String title, String message, Node additionalNode, List<ButtonDescriptor> buttonDescriptors) {
        showMessage(parent, title, message, additionalNode, true, buttonDescriptors);
    }

    public void showMessage(String title, String message, Node additionalNode, List<ButtonDescriptor> buttonDescriptors) {
        showMessage(null, title, message, additionalNode, true, buttonDescriptors);
    }

    public void showMessage(Node parent, String title, String message, Node additionalNode, boolean canClose, List<ButtonDescriptor> buttonDescriptors) {
        // A new root is built and bound on each call, and the cast requires the bound UI's root to
        // be a BorderPane.
        final BorderPane messageBox = (BorderPane) FXBinder.createAndBindUi(this);

        dialogStage = new Stage();

        // A parent already placed in a scene makes the dialog modal only to that window and gives
        // it the owner stage's icons; with no parent, or a parent outside any scene, it blocks the
        // whole application.
        if (parent != null && parent.getScene() != null) {
            dialogStage.initOwner(parent.getScene().getWindow());
            if (parent.getScene().getWindow() instanceof Stage) {
                Stage stage = (Stage) (parent.getScene().getWindow());
                dialogStage.getIcons().addAll(stage.getIcons());
            }
            dialogStage.initModality(Modality.WINDOW_MODAL);
        } else {
            dialogStage.initModality(Modality.APPLICATION_MODAL);
        }

        dialogStage.setScene(sceneFactory != null ? sceneFactory.getScene(messageBox) : new Scene(messageBox));

        // When canClose is false, the window's own close request is consumed, so only the dialog's
        // buttons can dismiss it.
        dialogStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                if (!canClose)
                    windowEvent.consume();
            }
        });

        dialogStage.setTitle(title);

        this.message.setText(message);
        // Caller content replaces whatever the container held before, and Vgrow lets it take up
        // spare height.
        this.additionalNode.getChildren().clear();

        if (additionalNode != null) {
            VBox.setVgrow(additionalNode, Priority.ALWAYS);
            this.additionalNode.getChildren().add(additionalNode);
        }

        // A blank or whitespace-only message with extra content drops the label entirely.
        // Otherwise the label is put back at index 0 if it is not already a child.
        if ((message == null || message.trim().length() == 0) && additionalNode != null) {
            messageBox.getChildren().remove(this.message);
        } else {
            if (!messageBox.getChildren().contains(this.message)) {
                messageBox.getChildren().add(0, this.message);
            }
        }

        buttonPane.getChildren().clear();

        final List<ButtonDescriptor> actualDescriptors;
        // An empty list, including zero varargs, yields a single default "OK" button with no
        // handler, which simply closes the dialog.
        if (buttonDescriptors.size() == 0) {
            actualDescriptors = Arrays.asList(ButtonDescriptor.newBuilder("OK").defaultButton().build());
        } else {
            actualDescriptors = buttonDescriptors;
        }

        for (final ButtonDescriptor buttonDescriptor : actualDescriptors) {
            Button button = new Button(buttonDescriptor.buttonText);
            button.setDefaultButton(buttonDescriptor.isDefaultButton());
            button.setCancelButton(buttonDescriptor.isCancelButton());
            button.setMinWidth(48d);
            // Registered as a filter, so the descriptor runs before any other handlers on the
            // button. An exception from it leaves the dialog open, for example to keep input that
            // failed validation on screen.
            button.addEventFilter(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    try {
                        buttonDescriptor.handle(actionEvent);
                        dialogStage.close();
                    } catch (Exception e) {
                        // don't close
                    }
                }
            });
            buttonPane.getChildren().add(button);
        }

        // The dialog's size is only known once it is showing, so this one-shot listener centres it
        // on the owner window and then removes itself. For example, owner x=100 and width=800 with
        // dialog width 300 gives x = 100 + (800 - 300) / 2 = 350.
        if (parent != null && parent.getScene() != null) {
            dialogStage.showingProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean aBoolean, Boolean visible) {
                    if (visible) {
                        double dialogWidth = dialogStage.getWidth();
                        double dialogHeight = dialogStage.getHeight();
                        Window window = parent.getScene().getWindow();
                        dialogStage.setX(window.getX() + (window.getWidth() - dialogWidth) / 2);
                        dialogStage.setY(window.getY() + (window.getHeight() - dialogHeight) / 2);
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                dialogStage.setOpacity(1);
                            }
                        });
                        dialogStage.showingProperty().removeListener(this);
                    }
                }
            });

            // The dialog stays invisible until the listener has moved it, so it never appears at
            // its default position first. Opacity is restored on a later pulse.
            dialogStage.setOpacity(0);
        }

        overflow = false;
        dialogStage.show();
    }

    public void showMessage(Node parent, String title, String message, ButtonDescriptor ... buttonDescriptors) {
        showMessage(parent, title, message, Arrays.asList(buttonDescriptors));
    }

    public void showMessage(String title, String message, ButtonDescriptor ... buttonDescriptors) {
        showMessage(title, message, Arrays.asList(buttonDescriptors));
    }

    public void showMessage(Node parent, String title, String message, boolean canClose, ButtonDescriptor ... buttonDescriptors) {
        showMessage(parent, title, message, null, canClose, buttonDescriptors);
    }

    public void showMessage(Node parent, String title, String message, Node additionalNode, ButtonDescriptor ... buttonDescriptors) {
        showMessage(parent, title, message, additionalNode, true, Arrays.asList(buttonDescriptors));
    }

    public void showMessage(String title, String message, Node additionalNode,  ButtonDescriptor... buttonDescriptors) {
        showMessage(null, title, message, additionalNode, true, Arrays.asList(buttonDescriptors));
    }

    public void showMessage(String title, String message, Node additionalNode, boolean canClose, ButtonDescriptor ... buttonDescriptors) {
        showMessage(null, title, message, additionalNode, canClose, Arrays.asList(buttonDescriptors));
    }

    public void showMessage(Node parent, String title, String message, Node additionalNode, boolean canClose, ButtonDescriptor... buttonDescriptors) {
        showMessage(parent, title, message, additionalNode, canClose, Arrays.asList(buttonDescriptors));
    }

    /**
     * Shows the stack trace of t in a read-only, growable text area under an "Error Details:"
     * label. It uses no parent and an empty button list, so the dialog is application-modal with a
     * single OK button.
     */
    public void showThrowable(String title, String message, Throwable t) {
        final TextArea textArea = new TextArea();
        textArea.setPrefHeight(150d);
        textArea.setPrefWidth(400d);
        textArea.setEditable(false);

        VBox.setVgrow(textArea, Priority.ALWAYS);
        final Label label = new Label("Error Details:");
        final VBox throwableBox = new VBox(label, textArea);
        StackPane.setMargin(throwableBox, new Insets(10, 5, 10, 5));

        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        textArea.setText(sw.toString());

        showMessage(title, message, throwableBox,  Collections.<ButtonDescriptor>emptyList());
    }

    /**
     * Returns false before the first showMessage call as well as after the dialog is closed.
     */
    private boolean isShowing() {
        if (dialogStage != null) {
            if (dialogStage.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts newlines in the current label text. At 10 or more, a truncation notice is added once,
     * and this and later messages go only to the log. For example, a one-line message reaches 10
     * newlines after five appends, each adding "\n\n", so the sixth append is logged instead of
     * shown.
     */
    public void appendToMessage(String messageToAppend) {
        int numberOfLines = countOccurrences(message.getText(), '\n');
        boolean textChanged = false;

        if (numberOfLines >= 10 && !overflow) {
            overflow = true;
            message.setText(message.getText() + "\n\n(Truncated - Information added to logfile)");
            textChanged = true;
        }

        if (overflow) {
            log.warning("message overflow. Truncated message: " + messageToAppend);
        } else {
            message.setText(message.getText() + "\n\n" + messageToAppend);
            textChanged = true;
        }

        // The open stage is hidden and shown again after a text change. The centring listener was
        // removed on the first show, so this does not re-centre the dialog.
        if (textChanged && isShowing()) {
            dialogStage.hide();
            dialogStage.show();
        }
    }

    /**
     * Returns 0 for null. For example, "a\nb\n" with '\n' returns 2.
     */
    public static int countOccurrences(String haystack, char needle) {
        if (haystack == null) return 0;
        int count = 0;
        final int length = haystack.length();
        for (int i = 0; i < length; i++) {
            if (haystack.charAt(i) == needle) {
                count++;
            }
        }
        return count;
    }

    /**
     * Describes one dialog button and is itself the ActionEvent handler that showMessage calls.
     * The optional wrapped handler decides whether the dialog closes by returning normally or
     * throwing.
     */
    public static class ButtonDescriptor implements EventHandler<ActionEvent> {
        private final String buttonText;
        private final boolean defaultButton;
        private final boolean cancelButton;
        private final EventHandler<ActionEvent> eventHandler;

        /**
         * The default and cancel flags start false, and the event handler starts null.
         */
        public static class Builder {
            private String buttonText;
            private boolean defaultButton = false;
            private boolean cancelButton = false;
            private EventHandler<ActionEvent> eventHandler;

            public Builder(String buttonText) {
                this.buttonText = buttonText;
            }

            public Builder defaultButton() {
                this.defaultButton = true;
                return this;
            }

            public Builder cancelButton() {
                this.cancelButton = true;
                return this;
            }

            public Builder eventHandler(EventHandler<ActionEvent> eventHandler) {
                this.eventHandler = eventHandler;
                return this;
            }

            public ButtonDescriptor build() {
                return new ButtonDescriptor(buttonText, defaultButton, cancelButton, eventHandler);
            }
        }

        private ButtonDescriptor(String buttonText, boolean defaultButton, boolean cancelButton, EventHandler<ActionEvent> eventHandler) {
            this.buttonText = buttonText;
            this.defaultButton = defaultButton;
            this.cancelButton = cancelButton;
            this.eventHandler = eventHandler;
        }

        public static Builder newBuilder(String buttonText) {
            return new Builder(buttonText);
        }

        public boolean isDefaultButton() {
            return defaultButton;
        }

        public boolean isCancelButton() {
            return cancelButton;
        }

        /**
         * With no handler set, this does nothing, so the button just closes the dialog.
         */
        @Override
        public void handle(ActionEvent actionEvent) {
            if (eventHandler != null) {
                eventHandler.handle(actionEvent);
            }
        }
    }
}
