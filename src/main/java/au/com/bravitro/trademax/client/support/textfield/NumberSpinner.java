/*
 * A numeric input built from a NumberTextField and two stacked arrow buttons that add or subtract
 * a step width. The up and down keys and the two buttons all run increment or decrement, which
 * read the field's number, shift it by the current step and write it back, so the field's number
 * property is the only place the value is held. Editability also lives on the field: its editable
 * flag disables both the field and the buttons, and the spinner's editable accessors delegate to
 * it.
 */
package au.com.bravitro.trademax.client.support.textfield;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class NumberSpinner extends HBox {
    private static final String ARROW = "NumberSpinnerArrow";

    private static final String NUMBER_FIELD = "NumberField";
    private static final String NUMBER_SPINNER = "NumberSpinner";

    private static final String SPINNER_BUTTON_UP = "SpinnerButtonUp";
    private static final String SPINNER_BUTTON_DOWN = "SpinnerButtonDown";

    private final NumberTextField numberField;
    /**
     * Read at every step, so changing it takes effect on the next click or key press; a null step
     * makes BigDecimal add or subtract throw NullPointerException.
     */
    private ObjectProperty<BigDecimal> stepWidthProperty = new SimpleObjectProperty<BigDecimal>();
    private final double ARROW_SIZE = 3;
    private final Button incrementButton;
    private final Button decrementButton;
    /**
     * Half the field's height rounded down; the up button gets one pixel more so the two together
     * match the field, e.g. a 25 px field gives buttons of 13 and 12.
     */
    private final NumberBinding buttonHeight;

    /**
     * Starts at zero with a step of one.
     */
    public NumberSpinner() {
        this(BigDecimal.ZERO, BigDecimal.ONE);
    }

    public NumberSpinner(BigDecimal value, BigDecimal stepWidth) {
        getStyleClass().add(NUMBER_SPINNER);
        stepWidthProperty.set(stepWidth);

        /*
         * to show plain BigDecimals (no grouping etc.)
         */
        final DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        decimalFormat.setGroupingSize(0);

        numberField = new NumberTextField(value, decimalFormat);
        numberField.getStyleClass().add(NUMBER_FIELD);
        numberField.disableProperty().bind(numberField.editableProperty().not());

        // A filter, not a handler, so it runs before the text field's own key handling; consuming
        // the event keeps the arrow keys from reaching the field's handlers.
        numberField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.DOWN) {
                    decrement();
                    keyEvent.consume();
                }

                if (keyEvent.getCode() == KeyCode.UP) {
                    increment();
                    keyEvent.consume();
                }
            }
        });

        // Triangles of half-width ARROW_SIZE: the base runs along y = 0 and the tip sits
        // ARROW_SIZE above it for up and below it for down, in the path's own coordinates.
        Path arrowUpGraphic = new Path();
        arrowUpGraphic.getStyleClass().add(ARROW);
        arrowUpGraphic.getElements().addAll(new MoveTo(-ARROW_SIZE, 0), new LineTo(ARROW_SIZE, 0),
                new LineTo(0, -ARROW_SIZE), new LineTo(-ARROW_SIZE, 0));

        Path arrowDownGraphic = new Path();
        arrowDownGraphic.getStyleClass().add(ARROW);
        arrowDownGraphic.getElements().addAll(new MoveTo(-ARROW_SIZE, 0), new LineTo(ARROW_SIZE, 0),
                new LineTo(0, ARROW_SIZE), new LineTo(-ARROW_SIZE, 0));

        buttonHeight = Bindings.createDoubleBinding(new Callable<Double>() {
            @Override
            public Double call() {
                return Math.floor(numberField.heightProperty().get() / 2);
            }
        }, numberField.heightProperty());

        VBox buttons = new VBox();
        buttons.getStyleClass().add("ButtonsBox");

        incrementButton = new Button();
        incrementButton.getStyleClass().add(SPINNER_BUTTON_UP);
        incrementButton.maxHeightProperty().bind(buttonHeight.add(1));
        incrementButton.prefHeightProperty().bind(buttonHeight.add(1));
        incrementButton.minHeightProperty().bind(buttonHeight.add(1));
        incrementButton.setGraphic(arrowUpGraphic);
        // Not focus traversable, so tabbing skips the buttons.
        incrementButton.setFocusTraversable(false);

        incrementButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                increment();
                ae.consume();
            }
        });

        // The buttons follow the same editable flag as the field, so a read-only spinner cannot be
        // stepped by mouse; a disabled field also receives no key events, so the key filter does
        // not fire.
        incrementButton.disableProperty().bind(numberField.editableProperty().not());

        decrementButton = new Button();

        decrementButton.getStyleClass().add(SPINNER_BUTTON_DOWN);
        decrementButton.maxHeightProperty().bind(buttonHeight);
        decrementButton.prefHeightProperty().bind(buttonHeight);
        decrementButton.minHeightProperty().bind(buttonHeight);
        decrementButton.setGraphic(arrowDownGraphic);
        decrementButton.setFocusTraversable(false);

        decrementButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                decrement();
                ae.consume();
            }
        });

        decrementButton.disableProperty().bind(numberField.editableProperty().not());

        buttons.getChildren().addAll(incrementButton, decrementButton);

        // The StackPane wraps the button column as the second child of this HBox, to the right of
        // the field.
        getChildren().addAll(numberField, new StackPane(buttons));
    }

    public void increment() {

        numberField.force();
        BigDecimal value = numberField.getNumber();

        value = incrementNumber(value);

        numberField.setNumber(value);
    }

    /**
     * Overridable step rule; a null value, as from an empty field, counts as zero, so incrementing
     * an empty field with step 1 yields 1, and 2.5 with step 0.5 yields 3.0.
     */
    protected BigDecimal incrementNumber(BigDecimal value) {
        if (value == null)
            value = BigDecimal.ZERO;
        value = value.add(stepWidthProperty.get());
        return value;
    }

    public void decrement() {

        numberField.force();
        BigDecimal value = numberField.getNumber();

        value = decrementNumber(value);

        numberField.setNumber(value);
    }

    /**
     * Mirror of incrementNumber: null counts as zero, so decrementing an empty field with step 1
     * gives -1; there is no lower or upper bound.
     */
    protected BigDecimal decrementNumber(BigDecimal value) {
        if (value == null)
            value = BigDecimal.ZERO;

        value = value.subtract(stepWidthProperty.get());
        return value;
    }

    public final void setNumber(BigDecimal value) {
        numberField.setNumber(value);
    }

    /**
     * Delegates to the field, so this is the same property that the buttons and keys write through
     * setNumber.
     */
    public ObjectProperty<BigDecimal> numberProperty() {
        return numberField.numberProperty();
    }

    public final BigDecimal getNumber() {
        return numberField.getNumber();
    }

    public NumberTextField getNumberField() {
        return numberField;
    }

    public StringProperty textProperty() {
        return numberField.textProperty();
    }

    public ObjectProperty<BigDecimal> stepWidthProperty() {
        return stepWidthProperty;
    }

    public void setText(String s) {
        numberField.setText(s);
    }

    public String getText() {
        return numberField.getText();
    }

    public boolean isEditable() {
        return editableProperty().get();
    }

    public void setEditable(boolean editable) {
        editableProperty().set(editable);
    }

    public BooleanProperty editableProperty() {
        return numberField.editableProperty();
    }

}
