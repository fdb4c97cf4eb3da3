/*
 * Holds a from/to date pair as JavaFX properties whose Bean Validation annotations are checked by
 * group. The nested interfaces are group markers, and the caller picks which rules apply by
 * passing them to a validator. Default requires both dates and from strictly before to.
 * MustBeInPast also adds the not-in-future check on each date. The class-level
 * @DateRangeMax(max=7) constraint is only evaluated when DateRangeMax7Days is requested.
 */
package au.com.bravitro.trademax.client.support.daterange;

import au.com.bravitro.trademax.client.support.validation.DateNotInFuture;
import au.com.bravitro.trademax.client.support.validation.DateRangeMax;

import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.NotNull;

@DateRangeMax(max=7,groups=DateRange.DateRangeMax7Days.class)
public class DateRange {
	
	/**
	 * This Default is the class's own nested interface, a different group from
	 * javax.validation.groups.Default.
	 */
	public static interface Default {};
	public static interface MustBeInPast {};
	public static interface DateRangeMax7Days {};
	

	@NotNull (groups={Default.class,MustBeInPast.class})
	@DateNotInFuture (groups={MustBeInPast.class})
	private final ObjectProperty<Date> from = new SimpleObjectProperty<>(this, "from");
	public ObjectProperty<Date> fromProperty() {
		return from;
	}
	public void setFrom(Date from) {
		this.from.set(from);
	}
	public Date getFrom() {
		return from.get();
	}
	
	@NotNull (groups={Default.class,MustBeInPast.class})
	@DateNotInFuture (groups={MustBeInPast.class})
	private final ObjectProperty<Date> to = new SimpleObjectProperty<>(this, "to");
	public ObjectProperty<Date> toProperty() {
		return to;
	}
	public void setTo(Date to) {
		this.to.set(to);
	}
	public Date getTo() {
		return to.get();
	}
	
	@AssertTrue (message="'From' date must be before 'To' date" ,groups={Default.class,MustBeInPast.class})
	public boolean isFromBeforeTo() {
		if (from.get() == null || to.get() == null) {
			return true;
		}
		return from.get().before(to.get());
	}
	
	
	
	
	

}
