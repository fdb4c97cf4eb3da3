/*
 * Lets TimeProviderAspect proceed to the plain System.currentTimeMillis() call for a tree-table
 * cell, with the cell and its join point held in state slots 0 and 1.
 */
package au.com.bravitro.trademax.client.support.cell;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure3 extends AroundClosure {
  public CompactDateCellFactory$Tree$DateFormatTableCell$AjcClosure3(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The long is boxed because run returns an Object; the tree cell's isToday unboxes it with
    // Conversions.longValue.
    return Conversions.longObject(CompactDateCellFactory.Tree.DateFormatTableCell.systemTimeMillis((CompactDateCellFactory.Tree.DateFormatTableCell)state[0], (JoinPoint)state[1]));
  }
}
