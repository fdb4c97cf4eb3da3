/*
 * Checks the date fields, the date range widget and the validation helpers against Bean
 * Validation. VALIDATION is one factory shared by every test. shownErrors reads the text of each
 * showing ErrorInfoPopup window, so tests can assert which error popups are on screen. The tests
 * cover how DateTextField adjusts times, how DateRangeWidget validates its groups and marks its
 * from field, and how FormValidator reports conversion and constraint failures through
 * CssErrorVisualizer. They also cover how AdHocErrorVisualizer clears on a change, and how the
 * date constraints follow the server time offset set through TimeProviderAspect.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.date.TimeBehaviour;
import au.com.bravitro.trademax.client.support.daterange.DateRange;
import au.com.bravitro.trademax.client.support.daterange.DateRangeWidget;
import au.com.bravitro.trademax.client.support.validation.AdHocErrorVisualizer;
import au.com.bravitro.trademax.client.support.validation.CssErrorVisualizer;
import au.com.bravitro.trademax.client.support.validation.DateNotInFuture;
import au.com.bravitro.trademax.client.support.validation.ErrorInfoPopup;
import au.com.bravitro.trademax.client.support.validation.FormValidator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.converter.BigDecimalStringConverter;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Past;

import org.junit.jupiter.api.Test;

class ValidationTest {

    private static final ValidatorFactory VALIDATION = Validation.buildDefaultValidatorFactory();
    /**
     * One day in milliseconds, 86,400,000, used to shift dates by whole days.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private static Stage show(javafx.scene.Node node) {
        Stage stage = new Stage();
        stage.setScene(new Scene(new StackPane(node), 500, 200));
        stage.show();
        return stage;
    }

    /**
     * Formats to the millisecond so that the start and end of a day can be told apart.
     */
    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    @Test
    void dateTextFieldAppliesItsTimeBehaviour() {
        Fx.run(() -> {
            Date march5 = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30).getTime();
            DateTextField field = new DateTextField();
            field.setTimeBehaviour(TimeBehaviour.START_OF_DAY);
            field.setDateValue(march5);
            // START_OF_DAY moves 14:30 to midnight of the same day.
            assertEquals("2024-03-05 00:00:00.000", time(field.getCalendar().getTime()));

            field.setTimeBehaviour(TimeBehaviour.END_OF_DAY);
            Calendar picked = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30);
            field.setCalendar(picked);
            // END_OF_DAY also applies when a calendar is set, moving the time to the last
            // millisecond of the day.
            assertEquals("2024-03-05 23:59:59.999", time(field.getDateValue()));

            field.setTimeBehaviour(TimeBehaviour.UNCHANGED);
            field.setDateValue(new Date(march5.getTime() + 1));
            // UNCHANGED keeps the time as given, down to the added millisecond.
            assertEquals("2024-03-05 14:30:00.001", time(field.getCalendar().getTime()));

            field.setDateValue(null);
            // A null date clears the calendar too.
            assertNull(field.getCalendar());
        });
    }

    @Test
    void dateRangeWidgetValidatesItsGroups() {
        Fx.run(() -> {
            DateRangeWidget widget = new DateRangeWidget();
            Stage stage = show(widget);
            widget.init(VALIDATION);
            // The from field is the first child of the widget's first HBox.
            DateTextField from = (DateTextField) ((HBox) widget.getChildren().get(0)).getChildren().get(0);
            Date march5 = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();

            // From is five days after To, which breaks the ordering rule and marks the from field.
            widget.fromProperty().set(new Date(march5.getTime() + 5 * DAY));
            widget.toProperty().set(march5);
            assertFalse(widget.validate());
            assertTrue(from.getStyleClass().contains("validation-error"));
            from.requestFocus();
            assertEquals(List.of("'From' date must be before 'To' date"), shownErrors());

            // A missing From date also fails validation.
            widget.fromProperty().set(null);
            assertFalse(widget.validate());

            // From is now two days before To, so validation passes and the error style and popup
            // both clear.
            widget.fromProperty().set(new Date(march5.getTime() - 2 * DAY));
            assertTrue(widget.validate());
            assertFalse(from.getStyleClass().contains("validation-error"));
            assertEquals(List.of(), shownErrors());

            // Group checks: a To date two days ahead fails MustBeInPast; from March 3 to March 12
            // is nine days and fails DateRangeMax7Days, while March 3 to March 5 passes.
            widget.toProperty().set(new Date(System.currentTimeMillis() + 2 * DAY));
            assertFalse(widget.validate(DateRange.MustBeInPast.class));
            widget.toProperty().set(new Date(march5.getTime() + 7 * DAY));
            assertFalse(widget.validate(DateRange.DateRangeMax7Days.class));
            widget.toProperty().set(march5);
            assertTrue(widget.validate(DateRange.DateRangeMax7Days.class));
            stage.close();
        });
    }

    /**
     * Collects the label text of each showing error popup; distinct drops repeats of the same
     * message.
     */
    private static List<String> shownErrors() {
        return Window.getWindows().stream().filter(window -> window instanceof ErrorInfoPopup && window.isShowing())
                .map(window -> ((Label) window.getScene().getRoot().lookup(".error-popup-label")).getText()).distinct()
                .collect(Collectors.toList());
    }

    /**
     * Constraints sit on the property field; the test's messages show they are checked against the
     * BigDecimal it holds.
     */
    public static class Order {
        @NotNull
        @Min(1)
        final ObjectProperty<BigDecimal> quantity = new SimpleObjectProperty<>(this, "quantity");
    }

    @Test
    void formValidatorReportsConversionAndConstraintErrorsOnTheField() {
        Fx.run(() -> {
            Order order = new Order();
            TextField field = new TextField();
            // Text the converter cannot parse produces the given message, not a constraint
            // violation.
            FormValidator<Order> validator = new FormValidator<>(VALIDATION, order)
                    .bindBidirectional(field.textProperty(), order.quantity, new BigDecimalStringConverter(),
                            "Quantity must be a number");
            // Maps the quantity property to the field, so violations on it add the
            // validation-error style class to the field.
            new CssErrorVisualizer().addMapping(order.quantity, field).attachTo(validator);

            // An empty field converts to null, which fails NotNull.
            assertFalse(validator.validate());
            field.setText("abc");
            assertFalse(validator.validate());
            assertEquals(Set.of("Quantity must be a number"), messages(validator.getViolations()));
            assertTrue(field.getStyleClass().contains("validation-error"));
            // "0" parses but fails Min(1).
            field.setText("0");
            assertFalse(validator.validate());
            assertEquals(Set.of("must be greater than or equal to 1"), messages(validator.getViolations()));
            // "5" passes, the value reaches the model and the error style is removed.
            field.setText("5");
            assertTrue(validator.validate());
            assertEquals(new BigDecimal("5"), order.quantity.get());
            assertFalse(field.getStyleClass().contains("validation-error"));
        });
    }

    private static Set<String> messages(Set<? extends ConstraintViolation<?>> violations) {
        return violations.stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }

    @Test
    void adHocErrorShowsUntilTheValueChanges() {
        Fx.run(() -> {
            TextField field = new TextField();
            Stage stage = show(field);
            field.requestFocus();
            // Only Side.RIGHT is supported; LEFT throws once showError is called, as asserted
            // below.
            AdHocErrorVisualizer visualizer = new AdHocErrorVisualizer(field, field.textProperty(), Side.RIGHT);
            visualizer.showError("Price too high");
            assertTrue(visualizer.isError());
            assertTrue(field.getStyleClass().contains("validation-error"));
            assertEquals(List.of("Price too high"), shownErrors());
            // Any change to the watched text clears the error, its style class and its popup.
            field.setText("1");
            assertFalse(visualizer.isError());
            assertFalse(field.getStyleClass().contains("validation-error"));
            assertEquals(List.of(), shownErrors());
            assertEquals("Side currently not supported", assertThrows(IllegalArgumentException.class,
                    () -> new AdHocErrorVisualizer(field, field.textProperty(), Side.LEFT).showError("x")).getMessage());
            stage.close();
        });
    }

    /**
     * Puts DateNotInFuture on both a plain Date and a property, and the standard Past on another
     * property, so one bean checks all these forms.
     */
    public static class Settlement {
        @DateNotInFuture
        Date tradeDate;
        @DateNotInFuture
        final ObjectProperty<Date> settleDate = new SimpleObjectProperty<>(this, "settleDate");
        @Past
        final ObjectProperty<Date> confirmed = new SimpleObjectProperty<>(this, "confirmed");
    }

    @Test
    void customDateConstraintsFollowTheServerClock() {
        Validator validator = VALIDATION.getValidator();
        Settlement settlement = new Settlement();
        // A date one day ahead violates all three constraints.
        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        settlement.tradeDate = tomorrow;
        settlement.settleDate.set(tomorrow);
        settlement.confirmed.set(tomorrow);
        assertEquals(Set.of("tradeDate: The date must not be in the future",
                "settleDate: The date must not be in the future", "confirmed: must be in the past"),
                paths(validator.validate(settlement)));

        // The current time passes DateNotInFuture, while Past needs a time strictly before now,
        // hence the date one second back.
        settlement.tradeDate = new Date();
        settlement.settleDate.set(new Date());
        settlement.confirmed.set(new Date(System.currentTimeMillis() - 1000));
        assertEquals(Set.of(), paths(validator.validate(settlement)));

        try {
            // A two-day server offset moves the validators' current time past tomorrow, so all
            // three constraints pass, Past included.
            TimeProviderAspect.aspectOf().setServerTimeOffset(2 * DAY);
            settlement.tradeDate = tomorrow;
            settlement.settleDate.set(tomorrow);
            settlement.confirmed.set(tomorrow);
            assertEquals(Set.of(), paths(validator.validate(settlement)));
        } finally {
            // Reset in finally because the aspect instance is shared, and a leftover offset would
            // shift the current time for later tests.
            TimeProviderAspect.aspectOf().setServerTimeOffset(0);
        }
    }

    /**
     * Formats each violation as "property: message" so results can be compared as sets.
     */
    private static Set<String> paths(Set<? extends ConstraintViolation<?>> violations) {
        return violations.stream().map(v -> v.getPropertyPath() + ": " + v.getMessage()).collect(Collectors.toSet());
    }
}
