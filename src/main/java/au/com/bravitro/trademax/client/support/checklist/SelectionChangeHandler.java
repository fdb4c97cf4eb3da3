/*
 * Receives the changed rows and whether the change came from check-box toggles.
 */
package au.com.bravitro.trademax.client.support.checklist;

import java.util.List;

public interface SelectionChangeHandler<E> {
    public void handle(List<CheckListSelector<E>> changedSelectors, boolean multiSelection);
}
