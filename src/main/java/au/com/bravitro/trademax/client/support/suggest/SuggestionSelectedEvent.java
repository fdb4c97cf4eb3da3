/*
 * Carries the suggestion chosen in a suggestions display to handlers registered through
 * addSuggestionSelectedEventHandler. SuggestBox reads getSelectedResult from it to update its
 * selected suggestion, text and object.
 */
package au.com.bravitro.trademax.client.support.suggest;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * FX SuggestionSelectedEvent.
 *
 */
public class SuggestionSelectedEvent extends Event {
    public static final EventType<SuggestionSelectedEvent> TYPE = new EventType<SuggestionSelectedEvent>("SuggestionSelectedEvent");

    private final Suggestion<?> selectedResult;

    public SuggestionSelectedEvent(Suggestion<?> selectedResult) {
        super(TYPE);
        this.selectedResult = selectedResult;
    }

    /**
     * The cast is unchecked, so a wrong expected type fails only where the returned value is used.
     */
    public <T> T getUnderlyingObject() {
        return (T) selectedResult.getUnderlyingObject();
    }

    public Suggestion<?> getSelectedResult() {
        return selectedResult;
    }
}
