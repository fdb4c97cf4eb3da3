package au.com.bravitro.trademax.client.support.suggest;

import au.com.bravitro.trademax.client.support.property.SimpleObjectPropertyAlwaysFireNull;

import com.sun.javafx.scene.NodeHelper;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.TraversalMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

/**
 * An auto-suggest text field component.
 * 
 * This class wraps a {@link TextField}, hooking up key and text listeners to find matches
 * - the results of these matches are displayed in an intermediary suggestions display {@link SuggestionsDisplay}.
 * 
 * By default this will be {@link PopupSuggestionsDisplay} but can be changed if you want to e.g. provide a large suggestions
 * display under the field using another implementation of {@link SuggestionsDisplay}.
 * 
 * Results from one or more searches  {@link au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch} are matched and merged
 * (depending on which searches are provided) into a single list of results {@link DenormalizedSuggestion}
 * 
 * Selecting a result from the list of matches will update the text box and the selected result. 
 */
public class SuggestBox<T> {

    /**
     * Only this field is read by the focus-lost matcher; it is never passed on to the display.
     */
    private final TextField textField;
    private SuggestionsDisplay suggestionsDisplay;
    /**
     * The trimmed, lower-cased text must be at least this long before any search runs. The same
     * limit applies to the exact match on focus loss.
     */
    private int minimumNumberOfCharacters = 2;
    private final ChangeListener<String> textChangedListener;
    private final ChangeListener<T> objectChangedListener;
    private List<SuggestBoxSearchCategory<T>> searchEntries = new ArrayList<SuggestBoxSearchCategory<T>>();
    private final ChangeListener<Boolean> focusListener;
    private final EventHandler<KeyEvent> keyHandler;
    /**
     * This is the query whose responses are still accepted. Null means every pending response is
     * dropped.
     */
    private String currentQuery;
    private boolean forceSelection = true;
    /**
     * While true, text changes made by this class do not start a search or reset the selection.
     */
    private boolean pauseTextChangedListener = false;
    private StringConverter<T> stringConverter;
    /**
     * When true, every keystroke clears the selected object. When false, the last selection stays
     * until a suggestion or an exact match replaces it.
     */
    private boolean resetWhileTyping=true;
    /**
     * Constructs a SuggestBox tied to the specified text field.
     * @param textField
     */
    public SuggestBox(final TextField textField) {
        this.textField = textField;
        // sets itself up with a PopupSuggestionsDisplay by default
        setSuggestionsDisplay(new PopupSuggestionsDisplay());
        // listens for enter (select suggestion), tab (select suggestion, if set move focus), down (focus suggestions), escape (hide)
        this.textField.addEventHandler(KeyEvent.ANY, keyHandler = new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // Enter and tab are checked on KEY_TYPED, by their character. Down and escape are
                // checked on KEY_RELEASED, by their key code.
                if (keyEvent.getEventType() == KeyEvent.KEY_TYPED) {
                    if(keyEvent.getCharacter().equals("\r")) {
                        Suggestion<T> highlightedSuggestion = (Suggestion<T>) suggestionsDisplay.getHighlightedSuggestion();
                        if(highlightedSuggestion != null) {
                            onSuggestionSelected(highlightedSuggestion);                            
                        }
                        else if(!forceSelection) {
                            suggestionsDisplay.hide();
                        }
                    }
                    else if(keyEvent.getCharacter().equals("\t")) {
                        Suggestion<T> highlightedSuggestion = (Suggestion<T>) suggestionsDisplay.getHighlightedSuggestion();
                        boolean requiresTraverseNext =false;
                        if(highlightedSuggestion != null) {
                            // Read before onSuggestionSelected, because that call hides the
                            // display. Tab moves focus on only if the list was actually showing.
                            requiresTraverseNext = suggestionsDisplay.isShowing();
                            onSuggestionSelected(highlightedSuggestion);                            
                        }
                        else if(!forceSelection && suggestionsDisplay.isShowing()) {
                            suggestionsDisplay.hide();
                            requiresTraverseNext = true;
                        }
                        if(requiresTraverseNext) {
                            // This moves focus to the next node the same way keyboard traversal
                            // would.
                            NodeHelper.traverse(SuggestBox.this.textField, Direction.NEXT, TraversalMethod.KEY);
                        }
                    }
                } else if(keyEvent.getEventType() == KeyEvent.KEY_RELEASED) {
                    if(keyEvent.getCode() == KeyCode.DOWN) {
                        suggestionsDisplay.requestSelectionNodeFocus();
                    }
                    else if(keyEvent.getCode() == KeyCode.ESCAPE) {
                        suggestionsDisplay.hide();
                    }                    
                }
            }
        });

        focusListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(!newValue) {
                    suggestionsDisplay.hide();
                    // A forced match runs when nothing is selected. It also runs when selections
                    // survive typing, because then the text may no longer match the selection.
                    if(forceSelection && (selectedObject.getValue()== null || !resetWhileTyping)) {
                        findForcedMatchOnFocusLost();
                    }
                }
            }
        };
        this.textField.focusedProperty().addListener(focusListener);

        // when the text changes, search if it's long enough
        textChangedListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Skips text set by this class, text changed while the field is unfocused, and
                // text in a disabled field. In all three cases no suggestions should appear.
                if(pauseTextChangedListener || !SuggestBox.this.textField.isFocused() || SuggestBox.this.textField.isDisable()) {
                    return;
                }
                if(resetWhileTyping) {
                selectedObject.setValue(null);                    
                }
                // For example, "  Ab " becomes "ab", which meets the default minimum of 2.
                String query = SuggestBox.this.textField.getText() != null ? SuggestBox.this.textField.getText().toLowerCase().trim() : "";
                if(query.length() < minimumNumberOfCharacters) {
                    // Clearing the query makes late responses for the earlier query fail the check
                    // in onSuggestionsReady.
                    currentQuery = null;
                    if(suggestionsDisplay.isShowing()) {
                        suggestionsDisplay.hide();
                    }
                }
                else {
                    // Set before the searches run, so a search that answers synchronously still
                    // matches the current query.
                    currentQuery = query;
                    runSearches(query);
                }
            }
        };

        // when something other than the string value changes e.g. 
        // either programmatically or by clicking on a suggestion
        // update the text box
        objectChangedListener = new ChangeListener<T>() {
            @Override
            public void changed(ObservableValue<? extends T> observableValue, T oldValue, T newValue) {
                // This writes the converter's text without starting a search or clearing the
                // selection again. Without a converter, the text is left as typed.
                pauseTextChangedListener = true;
                if(stringConverter != null) {
                    textField.setText(stringConverter.toString(newValue));
                }
                pauseTextChangedListener = false;
                
            }
        };

        // Registered before the mirror listener, so the text is already updated when
        // selectedObjectStandard listeners run.
        selectedObject.addListener(objectChangedListener);
        selectedObject.addListener((observableValue, oldValue, newValue) -> {
            // The mirror follows the normal SimpleObjectProperty change rules, unlike
            // selectedObject.
            selectedObjectStandard.setValue(newValue);
        });
        this.textField.textProperty().addListener(textChangedListener);
    }

    // if forceSelection is set, then the text-selection correspondence should
    // be corrected when the field loses focus. Take the current string
    // and apply the first exact match, if any or display nothing if no exact match.
    private void findForcedMatchOnFocusLost() {
        final String currentText = textField.getText();
        // Null text is left alone. Text shorter than the minimum is also left alone and is not
        // cleared.
        if (currentText==null) {
            return;
        }
        final Suggestion<T> selectedSuggestion = getSelectedSuggestion();
        if (selectedSuggestion != null) {
            final String replacementText = selectedSuggestion.getReplacementText();
            // no need to do calculation, it matches
            if (Objects.equals(replacementText, textField.getText())) {
                return;
            }
        }

        final String query = currentText.toLowerCase().trim();
        if (query.length() < minimumNumberOfCharacters) {
            return;
        } else {
            // Single-element arrays, so the anonymous callback can update them. With no searches
            // registered, nothing is matched or cleared.
            final int[] outstanding = {searchEntries.size()};
            final boolean[] matched = {false};
            for(SuggestBoxSearchCategory<T> searchEntry : searchEntries) {
                searchEntry.getSearch().findExact(query, new SuggestBoxSearch.FindExactCallback<T>() {
                    @Override
                    public void onComplete(T match) {
                        outstanding[0]--;
                        if(match != null) {
                            matched[0] = true;
                            T oldSelected = selectedObject.getValue();
                            // Each search that finds a match sets the selection, so the last one
                            // to complete wins.
                            selectedObject.setValue(match);
                            //This is a bit of a hack
                        	//If selectedObject equals oldSelected, the change event for selectedObject
                        	//never fires
                            //So we update the text box here
                        	
                            if(match.equals(oldSelected)) {
                            	pauseTextChangedListener=true;
                            	 if(stringConverter != null) {
                                 	textField.setText(stringConverter.toString(match));
                                     }
                            	 pauseTextChangedListener=false;
                            }
                            
                        } else if(!matched[0] && outstanding[0] == 0) {
                            // With resetWhileTyping on, this method runs only when there is no
                            // selection, so there is nothing to clear.
                            if(!resetWhileTyping) selectedObject.setValue(null);
                            // The text listener ignores this change because the field is no longer
                            // focused.
                            textField.textProperty().setValue("");
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a named search category to the SuggestBox with no limit on the number of maximum results.
     * 
     * @param categoryName - name of a group of suggestions just to label them in the suggestions display
     * @param search - the search strategy 
     */
    public void addSearch(String categoryName, SuggestBoxSearch<T> search) {
    	addSearch(categoryName, search, null);    	    	
    }
    
    /**
     * Adds a named search category to the SuggestBox.
     * 
     * @param categoryName - name of a group of suggestions just to label them in the suggestions display
     * @param search - the search strategy 
     * @param maxResults - index of displayed suggestions after which any results are not displayed.
     * The search strategy receives this because it may optimize the implementation of the search if it knows that
     * the search will not be presented to the user beyond a certain point.
     * 
     */
    public void addSearch(String categoryName, SuggestBoxSearch<T> search, Integer maxResults) {
        // Null maxResults means unlimited and is passed to the search as Integer.MAX_VALUE.
        searchEntries.add(new SuggestBoxSearchCategory<T>(categoryName, search, maxResults != null ? maxResults : Integer.MAX_VALUE));
    }

    public void setSearches(SuggestBoxSearchCategory<T> ... searches) {
        // Copied into an ArrayList so that addSearch can still append. The list from Arrays.asList
        // is fixed-size.
        setSearches(new ArrayList<SuggestBoxSearchCategory<T>>(Arrays.asList(searches)));
    }
    public void setSearches(List<SuggestBoxSearchCategory<T>> searches) {
        // The list is kept as given, not copied. Later addSearch calls append to the caller's
        // list.
        this.searchEntries = searches;
    }

    private String getCategoryForSearch(SuggestBoxSearch<T> search) {
        for(SuggestBoxSearchCategory<T> searchEntry : this.searchEntries) {
            // Matches by identity. A Response must carry the same instance that was registered, or
            // its category is null. If one search is registered twice, the first name is used.
            if(searchEntry.getSearch() == search) {
                return searchEntry.getCategoryName();
            }
        }
        return null;
    }

    /**
     * Execute all the searches for current query string - add a callback which combines and updates the display.
     * @param queryString
     */
    private void runSearches(String queryString) {
        // One callback per query merges every search's results into one list. A new query gets a
        // fresh callback, so results from different queries never mix.
        SuggestBoxSearch.Callback<T> callback = new SearchCallback();
        for(SuggestBoxSearchCategory<T> searchEntry : searchEntries) {
            searchEntry.getSearch().findMatches(queryString, searchEntry.getMaxResults(), callback);
        }
    }

    public void clear() {
        textField.clear();
        // This goes through the selectedSuggestion invalidation, which clears the text and the
        // selected object.
        selectedSuggestion.setValue(null);
        currentQuery = null;
        suggestionsDisplay.clear();
    }    
    
    private void onSuggestionSelected(Suggestion<T> selectedSuggestion) {
        // Setting an equal value does not invalidate the property, so a re-selected suggestion
        // refreshes the text and object directly.
        if(selectedSuggestion.equals(this.selectedSuggestion.get())) {
            updateTextAndObject();
        }
        else { 
            // otherwise the selectedSuggestion property updates on its own and 
            // the text field and selected object are updated when it is invalidated
            this.selectedSuggestion.set(selectedSuggestion);
        }
        // Puts the caret after the inserted text.
        textField.end();
        suggestionsDisplay.hide();
    }

    public SuggestionsDisplay getSuggestionsDisplay() {
        return suggestionsDisplay;
    }

    public void setSuggestionsDisplay(SuggestionsDisplay suggestionsDisplay) {
        this.suggestionsDisplay = suggestionsDisplay;
        // Every display passed in gets its own selection handler.
        suggestionsDisplay.addSuggestionSelectedEventHandler(new EventHandler<SuggestionSelectedEvent>() {
            @Override
            public void handle(SuggestionSelectedEvent suggestionSelectedEvent) {
                onSuggestionSelected((Suggestion<T>) suggestionSelectedEvent.getSelectedResult());
            }
        });
    }

    public int getMinimumNumberOfCharacters() {
        return minimumNumberOfCharacters;
    }

    public void setMinimumNumberOfCharacters(int minimumNumberOfCharacters) {
        this.minimumNumberOfCharacters = minimumNumberOfCharacters;
    }

    public void setVisibleSuggestions(int visibleSuggestions) {
        // Applies to the display set at the time of the call, so set the display first.
        suggestionsDisplay.setVisibleSuggestions(visibleSuggestions);
    }

    public void setForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
    }

    public void setText(String text) {
        // The text changes without searching and without resetting the selection.
        pauseTextChangedListener = true;
        textField.setText(text);
        pauseTextChangedListener = false;
    }

    /**
     * Collects the responses of all searches for one query into a single list that the display
     * watches.
     */
    private class SearchCallback implements SuggestBoxSearch.Callback<T> {
        private ObservableList<DenormalizedSuggestion> displayedSuggestions;
        private boolean hasTopHit = false;
        private int returnedResults = 0;
        private boolean firstExec = true;

        private SearchCallback() {
            displayedSuggestions = FXCollections.observableArrayList();
        }

        @Override
        public void onSuggestionsReady(String query, SuggestBoxSearch.Response<T> response) {
            // Drops responses for a query that is no longer current, including after the query was
            // cleared.
            if(!query.equals(currentQuery)) {
                return;
            }

            List<DenormalizedSuggestion> suggestionsFromThisInvocation = new ArrayList<DenormalizedSuggestion>();
            // Only the first top hit across all responses gets a "Top Hit" row. It goes at the
            // front of that response's batch and also appears again in its category.
            if(!hasTopHit) {
                Suggestion<T> topHit = getTopHit(response.getSuggestions());
                if(topHit != null) {
                    suggestionsFromThisInvocation.add(0, new DenormalizedSuggestion("Top Hit", topHit, true, true));
                    hasTopHit = true;
                }
            }
            List<DenormalizedSuggestion<T>> denormalizedSuggestions = denormalizeSuggestions(getCategoryForSearch(response.getSearch()), response.getSuggestions());
            suggestionsFromThisInvocation.addAll(denormalizedSuggestions);

            displayedSuggestions.addAll(suggestionsFromThisInvocation);

            // Send the ObservableList to the suggestions display the first time, and then allow
            // it to update itself
            if(firstExec) {
                // The display gets the list once. Later responses append to the same list.
                suggestionsDisplay.setMatches(displayedSuggestions);
                firstExec = false;
            }
            // Reflects only the most recent response.
            suggestionsDisplay.setMoreAvailable(response.isMoreSuggestions());
            returnedResults++;
            // For example, with three searches this can only become true after the third response,
            // and only if the list is still empty.
            suggestionsDisplay.setNothingFound(returnedResults == searchEntries.size() && displayedSuggestions.size() == 0);

            if(!suggestionsDisplay.isShowing()){
                // Keeps a slow response from opening the display after focus has moved away.
                if (textField.isFocused()) {
                    suggestionsDisplay.show(textField);
                }
            }
        }

        private Suggestion<T> getTopHit(List<? extends Suggestion<T>> suggestions) {
            for(Suggestion<T> suggestion : suggestions) {
                if(suggestion.isTopHit()) {
                    return suggestion;
                }
            }
            return null;
        }

        private List<DenormalizedSuggestion<T>> denormalizeSuggestions(String category, List<? extends Suggestion<T>> suggestions) {
            List<DenormalizedSuggestion<T>> result = new LinkedList<DenormalizedSuggestion<T>>();
            int size = suggestions.size();
            for(int i = 0; i < size; i++) {
                // Only the first item of each category is marked first. These rows are never
                // marked as top hits.
                result.add(new DenormalizedSuggestion(category, suggestions.get(i), i == 0, false));
            }
            return result;
        }
    }

    /**
     * A suggestion wrapped with display information.
     * After the response from the search comes the response is denormalized and added to an ObservableList.
     * This list is then set on the suggestions display {@link SuggestionsDisplay}.
     * 
     * The list of denormalized suggestions has more information on it than the un-normalized one originally
     * returned from the search.
     * 
     * In particular, the information about the category is embedded in the denormalized objects.
     * This is retrieved from the {@link SuggestBoxSearchCategory}.
     * Information about whether this denormalized wrapper around an item means that it is the first (or the top hit)
     * is also provided.
     *
     */
    public static class DenormalizedSuggestion<T> {
        private final String category;
        private final Suggestion<T> suggestion;
        private final boolean first;
        private final boolean topHit;

        public DenormalizedSuggestion(String category, Suggestion<T> suggestion, boolean first, boolean topHit) {
            this.category = category;
            this.suggestion = suggestion;
            this.first = first;
            this.topHit = topHit;
        }

        public String getCategory() {
            return category;
        }

        public String getSuggestionText() {
            return suggestion.getSuggestionText();
        }

        public Suggestion<T> getSuggestion() {
            return suggestion;
        }

        public boolean isFirst() {
            return first;
        }

        public boolean isTopHit() {
            return topHit;
        }
    }

    /**
     * Both listeners are removed so that writing the text neither starts a search nor lets the
     * converter rewrite it. Other listeners on selectedObject still fire.
     */
    private void updateTextAndObject() {
        //Updating selectedObject will cause textField to be updated.
        //We should manually pause the text field change listener to prevent spurious 
        //results showing
        textField.textProperty().removeListener(textChangedListener);
        selectedObject.removeListener(objectChangedListener);
        if(selectedSuggestion.get() != null) {
            // Uses the converter's text for the object when a converter is set, otherwise the
            // suggestion's replacement text.
            textField.setText(stringConverter == null ? selectedSuggestion.get().getReplacementText() : stringConverter.toString(selectedSuggestion.get().getUnderlyingObject()));
            selectedObject.set(selectedSuggestion.get().getUnderlyingObject());
        }
        else {
            // A null suggestion clears both the text and the object.
            textField.setText("");
            selectedObject.setValue(null);            
        }
        selectedObject.addListener(objectChangedListener);
        textField.textProperty().addListener(textChangedListener);   	
    }
    
    private ObjectProperty<Suggestion<T>> selectedSuggestion = new SimpleObjectProperty<Suggestion<T>>(SuggestBox.this, "selectedSuggestion", null) {
        @Override
        protected void invalidated() {
            super.invalidated();
            // Runs on every change, including changes made through setSelectedSuggestion. The
            // get() calls inside re-validate the property, so the next change is reported again.
            updateTextAndObject();
        }
    };

    public final ObjectProperty<Suggestion<T>> selectedSuggestionProperty() {
        return selectedSuggestion;
    }

    public final Suggestion<T> getSelectedSuggestion() {
        return selectedSuggestion.get();
    }

    public final void setSelectedSuggestion(Suggestion<T> suggestion) {
        selectedSuggestion.set(suggestion);
    }

    private ObjectProperty<T> selectedObject = new SimpleObjectPropertyAlwaysFireNull<T>(SuggestBox.this, "selectedObject", null);

    public final ObjectProperty<T> selectedObjectProperty() {
        return selectedObject;
    }

    public final T getSelectedObject() {
        return selectedObject.get();
    }

    private ObjectProperty<T> selectedObjectStandard = new SimpleObjectProperty<T>(SuggestBox.this, "selectedObjectStandard", null);

    public final ReadOnlyObjectProperty<T> selectedObjectStandardProperty() {
        // Read-only to callers; only the mirror listener writes it.
        return selectedObjectStandard;
    }
    public void destroy() {
    	// Listeners on this box's own properties and the display's selection handler are not
    	// removed here.
    	textField.textProperty().removeListener(textChangedListener);    			
    	textField.focusedProperty().removeListener(focusListener);
    	textField.removeEventHandler(KeyEvent.ANY, keyHandler);
    }

	public void setStringConverter(StringConverter<T> stringConverter) {
		// With no converter, text comes from getReplacementText, and changing the selected object
		// leaves the text unchanged.
		this.stringConverter=stringConverter;
		
	}
	
	public void setResetWhileTyping(boolean shouldResetWhileTyping) {
		this.resetWhileTyping=shouldResetWhileTyping;
	}

	
}
