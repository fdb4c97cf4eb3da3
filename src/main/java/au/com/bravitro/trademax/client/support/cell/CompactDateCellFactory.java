/*
 * Builds JavaFX table and tree-table cells that show a Date with one pattern when it falls on the
 * current day and with another pattern otherwise. Each cell gets its Calendar, and each update
 * gets the current time, through TimeProviderAspect's around advice. The advice receives a join
 * point built from static parts that are prepared once per cell class, and a closure that can
 * proceed to the plain Calendar.getInstance() or System.currentTimeMillis() call. Each factory
 * creates its two SimpleDateFormat objects once, and every cell it returns uses those same two
 * objects.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CompactDateCellFactory<T> implements Callback<TableColumn<T, Date>,TableCell<T, Date>> {
  /**
   * Pattern for dates that are not today; the inner table cells read it directly from the factory
   * that created them.
   */
  private final SimpleDateFormat dateFormat;
  /**
   * Pattern for dates on the same calendar day as the aspect-supplied current time.
   */
  private final SimpleDateFormat todayDateFormat;

  /**
   * Non-static, so each cell reads the formats of its enclosing factory instead of holding copies.
   */
  class DateFormatTableCell<S> extends TableCell<S,Date> {

    /**
     * Shared by both steps of isToday, so after each call it holds the item's time, not the
     * current time.
     */
    private final Calendar calendar;
    /**
     * These describe the Calendar.getInstance() and System.currentTimeMillis() call sites; they
     * are set in the static initializer before any cell can build a join point from them.
     */
    private static JoinPoint.StaticPart calendarCallPart;
    private static JoinPoint.StaticPart timeMillisCallPart;

    static {
      initJoinPoints();
    }

    // Calendar and current time are obtained through TimeProviderAspect so that the server time offset applies
    private DateFormatTableCell() {
      // The join point has this cell as its this-object and no target; the closure carries the
      // cell and the join point so the advice can proceed to calendarInstance.
      JoinPoint joinPoint = Factory.makeJP(calendarCallPart, this, null);
      TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
      // The advice decides which Calendar the cell keeps; the cell stores it once and reuses it
      // for every later update.
      calendar = (Calendar) aspect.serverTimeOffsetCalendar(
              new CompactDateCellFactory$DateFormatTableCell$AjcClosure1(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096));
    }

    @Override
    protected void updateItem(Date item, boolean empty) {
      super.updateItem(item, empty);

      // An empty row and a null date both clear the text, so a recycled cell does not keep an old
      // date.
      if ((item != null) && !empty) {
        // Example: with a today pattern of HH:mm and a date pattern of dd/MM/yyyy, an item at
        // 14:05 today shows 14:05, while one from yesterday shows its day, month and year.
        if (isToday(item)) {
          setText(todayDateFormat.format(item));
        }
        else {
          setText(dateFormat.format(item));
        }
      } else {
        setText(null);
      }
    }

    /**
     * Reads day, month and year of the aspect-supplied current time, then moves the same Calendar
     * to the item and reads them again; both readings use the Calendar's own time zone.
     */
    private boolean isToday(Date item) {
      JoinPoint joinPoint = Factory.makeJP(timeMillisCallPart, this, null);
      TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
      calendar.setTimeInMillis(Conversions.longValue(aspect.serverTimeOffsetMillis(
              new CompactDateCellFactory$DateFormatTableCell$AjcClosure3(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096))));
      // These must be read before setTime below overwrites the Calendar with the item's time.
      int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH),
              currentMonth = calendar.get(Calendar.MONTH),
              currentYear = calendar.get(Calendar.YEAR);

      calendar.setTime(item);
      int itemDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH),
              itemMonth = calendar.get(Calendar.MONTH),
              itemYear = calendar.get(Calendar.YEAR);

      // All three fields must match: the same day and month in two different years is not today.
      if ((currentDayOfMonth == itemDayOfMonth) && (currentMonth == itemMonth) && (currentYear == itemYear)) {
        return true;
      }
      else {
        return false;
      }
    }

    /**
     * The plain call that the closure reaches when the advice proceeds; both parameters are
     * ignored.
     */
    static final Calendar calendarInstance(CompactDateCellFactory.DateFormatTableCell cell, JoinPoint joinPoint) {
      return Calendar.getInstance();
    }

    /**
     * The plain current-time call reached through the closure; the cell and join point are unused.
     */
    static final long systemTimeMillis(CompactDateCellFactory.DateFormatTableCell cell, JoinPoint joinPoint) {
      return System.currentTimeMillis();
    }

    /**
     * Builds the static parts for the two call sites, keyed to this cell class and the source file
     * name.
     */
    private static void initJoinPoints() {
      Factory factory = new Factory("CompactDateCellFactory.java", CompactDateCellFactory.DateFormatTableCell.class);
      calendarCallPart = factory.makeSJP("method-call",
              factory.makeMethodSig("9", "getInstance", "java.util.Calendar", "", "", "", "java.util.Calendar"), 33);
      timeMillisCallPart = factory.makeSJP("method-call",
              factory.makeMethodSig("109", "currentTimeMillis", "java.lang.System", "", "", "", "long"), 50);
    }
  }

  /**
   * Tree-table variant of the same factory, with its own pair of formats.
   */
  public static class Tree<T> implements Callback<TreeTableColumn<T, Date>, TreeTableCell<T,Date>> {
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat todayDateFormat;

    /**
     * Static, so unlike the table cell it takes the two formats through its constructor instead of
     * reading them from an enclosing factory.
     */
    static class DateFormatTableCell<S> extends TreeTableCell<S, Date> {
      private final Calendar calendar;
      private final SimpleDateFormat dateFormat;
      private final SimpleDateFormat todayDateFormat;
      private static JoinPoint.StaticPart calendarCallPart;
      private static JoinPoint.StaticPart timeMillisCallPart;

      static {
        initJoinPoints();
      }

      // Calendar and current time are obtained through TimeProviderAspect so that the server time offset applies
      private DateFormatTableCell(SimpleDateFormat dateFormat, SimpleDateFormat todayDateFormat) {
        // As in the table cell, the aspect supplies the Calendar through this join point and
        // closure.
        JoinPoint joinPoint = Factory.makeJP(calendarCallPart, this, null);
        TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
        this.calendar = (Calendar) aspect.serverTimeOffsetCalendar(
                new CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure1(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096));
        this.dateFormat = dateFormat;
        this.todayDateFormat = todayDateFormat;
      }

      @Override
      protected void updateItem(Date item, boolean empty) {
        super.updateItem(item, empty);

        if ((item != null) && !empty) {
          if (isToday(item)) {
            setText(todayDateFormat.format(item));
          }
          else {
            setText(dateFormat.format(item));
          }
        } else {
          setText(null);
        }
      }

      private boolean isToday(Date item) {
        JoinPoint joinPoint = Factory.makeJP(timeMillisCallPart, this, null);
        TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
        calendar.setTimeInMillis(Conversions.longValue(aspect.serverTimeOffsetMillis(
                new CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure3(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096))));
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH),
                currentMonth = calendar.get(Calendar.MONTH),
                currentYear = calendar.get(Calendar.YEAR);

        // From here on, the Calendar holds the item's time.
        calendar.setTime(item);
        int itemDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH),
                itemMonth = calendar.get(Calendar.MONTH),
                itemYear = calendar.get(Calendar.YEAR);

        if ((currentDayOfMonth == itemDayOfMonth) && (currentMonth == itemMonth) && (currentYear == itemYear)) {
          return true;
        }
        else {
          return false;
        }
      }

      static final Calendar calendarInstance(DateFormatTableCell cell, JoinPoint joinPoint) {
        return Calendar.getInstance();
      }

      static final long systemTimeMillis(DateFormatTableCell cell, JoinPoint joinPoint) {
        return System.currentTimeMillis();
      }

      private static void initJoinPoints() {
        Factory factory = new Factory("CompactDateCellFactory.java", DateFormatTableCell.class);
        calendarCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("9", "getInstance", "java.util.Calendar", "", "", "", "java.util.Calendar"), 78);
        timeMillisCallPart = factory.makeSJP("method-call",
                factory.makeMethodSig("109", "currentTimeMillis", "java.lang.System", "", "", "", "long"), 102);
      }
    }

    /**
     * SimpleDateFormat parses the patterns here, so a bad or null pattern fails when the factory
     * is built, not when a cell is created.
     */
    public Tree(String dateFormatPattern, String todayFormatPattern) {
      dateFormat = new SimpleDateFormat(dateFormatPattern);
      todayDateFormat = new SimpleDateFormat(todayFormatPattern);
    }

    @Override
    public TreeTableCell<T, Date> call(TreeTableColumn<T, Date> param) {
      return new DateFormatTableCell<T>(dateFormat, todayDateFormat);
    }
  }

  /**
   * Patterns are parsed once here; a bad or null pattern throws from this constructor.
   */
  public CompactDateCellFactory(String dateFormatPattern, String todayFormatPattern) {
    dateFormat = new SimpleDateFormat(dateFormatPattern);
    todayDateFormat = new SimpleDateFormat(todayFormatPattern);
  }

  @Override
  public TableCell<T, Date> call(TableColumn<T, Date> param) {
    // The diamond creates an inner cell bound to this factory, and the cell takes its formats from
    // there.
    return new DateFormatTableCell<>();
  }
}
