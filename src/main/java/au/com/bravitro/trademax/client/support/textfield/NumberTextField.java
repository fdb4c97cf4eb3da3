package au.com.bravitro.trademax.client.support.textfield;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

/**
 * Text field holding a number: the text shows the number formatted, typed text becomes the number on action,
 * on focus loss or when forced.
 */
public class NumberTextField extends TextField {
    private final NumberFormat numberFormat;
    private final ObjectProperty<BigDecimal> number = new SimpleObjectProperty<BigDecimal>(this, "number");

    public NumberTextField(BigDecimal value, NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
        // Every change of the number, including one from outside, rewrites the text.
        number.addListener((observable, oldValue, newValue) -> showNumber());
        // The listener is added first so the initial value is shown. A null value fires no change
        // and leaves the text empty.
        setNumber(value);

        setOnAction(actionEvent -> force());
        // Losing focus commits typed text just as Enter does.
        focusedProperty().addListener((observable, wasFocused, focused) -> {
            if (!focused) {
                force();
            }
        });
    }

    /**
     * Parses the typed text into the number now; text that does not parse is replaced by the number's text.
     */
    public void force() {
        // Null text counts as empty, and empty text clears the number to null.
        String text = getText() == null ? "" : getText().trim();
        ParsePosition position = new ParsePosition(0);
        // The whole text must parse. For "12abc" parsing stops at index 2, so it is rejected and
        // the old number comes back.
        Number parsed = numberFormat.parse(text, position);
        if (text.isEmpty()) {
            setNumber(null);
        } else if (parsed != null && position.getIndex() == text.length()) {
            // Going through toString avoids the binary expansion new BigDecimal(double) would
            // give. A parsed 0.1 stays 0.1.
            setNumber(new BigDecimal(parsed.toString()));
        }
        // Runs even when the number is unchanged, so rejected text is restored and accepted text
        // is reformatted.
        showNumber();
    }

    private void showNumber() {
        setText(getNumber() == null ? "" : numberFormat.format(getNumber()));
    }

    public ObjectProperty<BigDecimal> numberProperty() {
        return number;
    }

    public BigDecimal getNumber() {
        return number.get();
    }

    public void setNumber(BigDecimal value) {
        number.set(value);
    }
}
