/*
 * Keeps a java.util.Date property in step with the Calendar value inherited from the jfxtras
 * calendar text field, in both directions. A calendar change becomes a Date after the time
 * behaviour adjusts its time. A date change goes to DateValueListener, which builds the Calendar.
 * Both listeners share the updating flag, so neither reacts to the change the other has just made.
 */
package au.com.bravitro.trademax.client.support.date;

import java.util.Calendar;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Skin;

import jfxtras.internal.scene.control.skin.CalendarTextFieldSkin;
import jfxtras.scene.control.CalendarTextField;

public class DateTextField extends CalendarTextField {

    private final ObjectProperty<Date> dateValue = new SimpleObjectProperty<Date>(this, "dateValue");
    
    TimeBehaviour timeBehaviour = TimeBehaviour.UNCHANGED;
    
    /**
     * Raised while a value is being copied across; whichever listener sees it returns at once, so
     * the two properties don't echo each other.
     */
    boolean updating;
    
    public DateTextField() {
        dateValue.addListener(new DateValueListener(this));
        
        calendarProperty().addListener(new ChangeListener<Calendar>() {
            @Override
            public void changed(ObservableValue<? extends Calendar> observable, Calendar oldValue, Calendar newValue) {
                if (updating)
                    return;
                updating = true;
                
                // A null calendar clears the date.
                dateValue.setValue(newValue != null ? 
                        timeBehaviour.adjustTimeOfDate(newValue.getTime()) : 
                        null);
                updating = false;
            }
        });
    }
    
    @Override
    public Skin<?> createDefaultSkin() {
        return new CalendarTextFieldSkin(this);
    }

    public ObjectProperty<Date> dateValueProperty() {
        return dateValue;
    }
    
    public Date getDateValue() {
        return dateValue.getValue();
    }

    public void setDateValue(Date dateValue) {
        this.dateValue.setValue(dateValue);
    }
    
    public TimeBehaviour getTimeBehaviour() {
        return timeBehaviour;
    }
    
    public void setTimeBehaviour(TimeBehaviour timeBehaviour) {
        this.timeBehaviour = timeBehaviour;
    }
    
    /**
     * Focus state forwarded by the jfxtras skin's text field.
     */
    public ReadOnlyBooleanProperty textFieldFocusedProperty() {
        // Needs the CalendarTextFieldSkin to be installed already; before any skin exists, getSkin
        // gives null and reading the field throws.
        return ((CalendarTextFieldSkin) getSkin()).focusForwardingProperty;
    }
}
