/*
 * A JavaFX control with two dd/MM/yyyy text fields backed by a DateRange, validated through a
 * FormValidator. The constructor loads the UI and configures the fields. init must run before
 * validate because it creates the validator, the bidirectional bindings and the error display. A
 * counter property is bumped on every from or to change so that range-wide errors can be shown on
 * both fields.
 */
package au.com.bravitro.trademax.client.support.daterange;

import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.date.TimeBehaviour;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.validation.CompositeErrorVisualizer;
import au.com.bravitro.trademax.client.support.validation.CssErrorVisualizer;
import au.com.bravitro.trademax.client.support.validation.ErrorInfoPopupVisualizer;
import au.com.bravitro.trademax.client.support.validation.FormValidator;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;

import javax.validation.ValidatorFactory;
import javax.validation.groups.Default;

public class DateRangeWidget extends StackPane {
	
	/**
	 * Static, so every widget shares one instance, and each constructor call sets it to
	 * non-lenient. Non-lenient parsing rejects out-of-range fields rather than rolling them into
	 * the next month.
	 */
	public static final SimpleDateFormat DD_MM_YYYY = new SimpleDateFormat("dd/MM/yyyy");
	@FXML
	DateTextField fromDate;
	
	@FXML
	DateTextField toDate;
	

	private final DateRange dateRange = new DateRange();
	private FormValidator<DateRange> formValidator;
	
	private InvalidationListener toListener;
	private InvalidationListener fromListener;
	
	/**
	 * fromDate and toDate are used immediately after createAndBindUi, so that call must populate
	 * them.
	 */
	public DateRangeWidget() {
		DD_MM_YYYY.setLenient(false);
		Parent ui = FXBinder.createAndBindUi(this);
		this.getChildren().add(ui);
		
		fromDate.setDateFormat(DD_MM_YYYY);
		fromDate.setTimeBehaviour(TimeBehaviour.START_OF_DAY);
		toDate.setDateFormat(DD_MM_YYYY);
		toDate.setTimeBehaviour(TimeBehaviour.END_OF_DAY);
		this.setMinWidth(50);
	}
	
	/**
	 * Can be called again: old counter listeners are removed, but a new validator and visualizer
	 * are created on each call.
	 */
	public void init(ValidatorFactory validatorFactory) {
		formValidator = new FormValidator<>(validatorFactory, dateRange)
		.bindBidirectional(fromDate.dateValueProperty(), dateRange.fromProperty())
		.bindBidirectional(toDate.dateValueProperty(), dateRange.toProperty());
		
		
		// Without this, repeated init calls would stack listeners on the same properties.
		removeListeners();
		// The value itself is meaningless. It changes whenever either date changes, giving the
		// visualizer one observable tied to both fields.
		final IntegerProperty rootProperty = new SimpleIntegerProperty(null,"", 0);
		
		
		toListener = new InvalidationListener() {
			
			@Override
			public void invalidated(Observable observable) {
				rootProperty.set(rootProperty.get()+1);
			}
		};
		
		fromListener = new InvalidationListener() {
			
			@Override
			public void invalidated(Observable observable) {
				rootProperty.set(rootProperty.get()+1);
			}
		};

		
		dateRange.toProperty().addListener(toListener);
		dateRange.fromProperty().addListener(fromListener);
		
		
		// The rootProperty mapping covers errors on both fields. The path mapping sends the
		// isFromBeforeTo violation, whose path is fromBeforeTo, to the from property.
		new CompositeErrorVisualizer(new CssErrorVisualizer(), new ErrorInfoPopupVisualizer(Side.TOP))
		.addMapping(rootProperty, fromDate,toDate)
		.addMapping(dateRange.fromProperty(), fromDate)
		.addMapping(dateRange.fromProperty(), fromDate)
		.addMapping(dateRange.toProperty(), toDate)
		.addPathMapping("fromBeforeTo", "from")
		.attachTo(formValidator);
		
		
	}
	
	/**
	 * Detaches only the counter listeners; the bindings and validator created in init stay in
	 * place.
	 */
	public void destroy() {
		removeListeners();
	}
	
	private void removeListeners(){
		if (toListener != null) {
			dateRange.toProperty().removeListener(toListener);
			toListener = null;
		}
		
		if (fromListener != null) {
			dateRange.fromProperty().removeListener(fromListener);
			fromListener = null;
		}


	}
	
	/**
	 * With no arguments this checks DateRange.Default only. Pass MustBeInPast or DateRangeMax7Days
	 * to add those checks. Throws NullPointerException if init has not run.
	 */
	public boolean validate(Class<?>...groups) {
		if (groups.length == 0) {
			groups = new Class<?>[]{DateRange.Default.class};
		}
		return formValidator.validate(groups);
	}
	
	/**
	 * After init, this property is bound both ways to the toDate field, so setting it updates the
	 * field.
	 */
	public ObjectProperty<Date> toProperty() {
		return dateRange.toProperty();
	} 
	
	public ObjectProperty<Date> fromProperty() {
		return dateRange.fromProperty();
	} 

	
}
