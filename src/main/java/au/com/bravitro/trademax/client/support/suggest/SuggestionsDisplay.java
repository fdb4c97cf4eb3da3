/*
 * Hides how matches are shown beside a text field. SuggestBox shows, hides and focuses it from key
 * and focus events, reads the highlighted suggestion on Enter or Tab, and hears about choices
 * through the registered handler.
 */
package au.com.bravitro.trademax.client.support.suggest;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;

public interface SuggestionsDisplay {
    boolean isShowing();

    void show(Node node);

    void hide();

    void clear();

    void requestSelectionNodeFocus();

    void addSuggestionSelectedEventHandler(EventHandler<SuggestionSelectedEvent> eventHandler);

    void setVisibleSuggestions(int visibleSuggestions);

    void setNothingFound(boolean nothingFound);

    void setMoreAvailable(boolean moreAvailable);

    Suggestion<?> getHighlightedSuggestion();

    /**
     * SuggestBox passes this list once per search round and then only appends later results to it,
     * so those results arrive as list changes.
     */
    void setMatches(ObservableList<SuggestBox.DenormalizedSuggestion> suggestions);
}
