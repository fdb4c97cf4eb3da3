/*
 * Holds one trade as JavaFX properties so that table columns can bind to each field directly. The
 * constructor parses quantity and price from text into BigDecimal.
 */
package au.com.bravitro.trademax.client.support;

import java.math.BigDecimal;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A trade row as the client's screens show it.
 */
public class Trade {
    /**
     * Each property names this bean and its field, so listeners can tell which trade and field
     * changed.
     */
    public final StringProperty code = new SimpleStringProperty(this, "code");
    public final StringProperty side = new SimpleStringProperty(this, "side");
    public final ObjectProperty<BigDecimal> quantity = new SimpleObjectProperty<>(this, "quantity");
    public final ObjectProperty<BigDecimal> price = new SimpleObjectProperty<>(this, "price");
    public final ObjectProperty<Date> tradeDate = new SimpleObjectProperty<>(this, "tradeDate");

    public Trade(String code, String side, String quantity, String price, Date tradeDate) {
        this.code.set(code);
        this.side.set(side);
        // new BigDecimal throws on text that is not a number and on a null string, so quantity and
        // price must be numeric text; only tradeDate may be null.
        this.quantity.set(new BigDecimal(quantity));
        this.price.set(new BigDecimal(price));
        this.tradeDate.set(tradeDate);
    }

    public StringProperty codeProperty() {
        return code;
    }

    public ObjectProperty<BigDecimal> quantityProperty() {
        return quantity;
    }
}
