/*
 * Lets TimeProviderAspect proceed to the plain Calendar.getInstance() call for a tree-table cell,
 * with the cell in state slot 0 and its join point in slot 1.
 */
package au.com.bravitro.trademax.client.support.cell;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure1 extends AroundClosure {
  public CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;

    return CompactDateCellFactory.Tree.DateFormatTableCell.calendarInstance((CompactDateCellFactory.Tree.DateFormatTableCell) state[0], (JoinPoint) state[1]);
  }
}
