/*
 * Two-way link between a text property and this Date property. Each side has a change listener
 * that converts the new value through the shared SimpleDateFormat and writes the result to the
 * other side. The ignoreUpdates flag suppresses the change event that this write echoes back. The
 * constructor registers both listeners first, then seeds the Date from the text's current value
 * with the flag raised.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Keeps a Date property in sync with a String property using the given date format.
 */
public class SimpleDateFormatProperty extends SimpleObjectProperty<Date> {
    private static final Logger log = Logger.getLogger(SimpleDateFormatProperty.class.getName());
    /**
     * Raised while one listener writes to the other property. When the resulting change event
     * arrives, it returns without converting back, so the two properties do not keep updating each
     * other.
     */
    private boolean ignoreUpdates = false; 

    public SimpleDateFormatProperty(final StringProperty property, final SimpleDateFormat dateFormat) {
        property.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                if (!ignoreUpdates) {
                    ignoreUpdates = true;
                    try {
                        // Null text gives a null Date. Text that fails to parse is logged and also
                        // becomes null, so the previous date is not kept.
                        setValue((newValue != null) ? dateFormat.parse(newValue) : null);
                    } catch (Exception e) {
                        log.log(Level.WARNING, String.format("Could not parse value %s for dateFormat %s", newValue, dateFormat.toPattern()), e);
                        setValue(null);
                    }
                    ignoreUpdates = false;
                }
            }
        });
        addListener(new ChangeListener<Date>() {
            @Override
            public void changed(ObservableValue<? extends Date> observableValue, Date oldValue, Date newValue) {
                if (!ignoreUpdates) {
                    ignoreUpdates = true;
                    try {
                        // A null Date clears the text. Otherwise the text is rewritten in the
                        // exact pattern of dateFormat.
                        property.setValue((newValue != null) ? dateFormat.format(newValue) : null);
                    } catch (Exception e) {
                        log.log(Level.WARNING, String.format("Could not format value %s for dateFormat %s", newValue, dateFormat.toPattern()), e);
                        property.setValue(null);
                    }
                    ignoreUpdates = false;
                }
            }
        });

        // Raised during seeding, so the Date listener does not push reformatted text back into the
        // property it was just read from.
        ignoreUpdates = true;

        String newValue = property.getValue();
        try {
            setValue((newValue != null) ? dateFormat.parse(newValue) : null);
        } catch (Exception e) {
            log.log(Level.WARNING, String.format("Could not parse value %s for dateFormat %s", newValue, dateFormat.toPattern()), e);
            setValue(null);
        }

        ignoreUpdates = false;
    }
}
