package au.com.bravitro.trademax.client.support.suggest;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Collects settings and applies them in build(). One builder makes one configured SuggestBox per
 * build() call.
 */
public class SuggestBoxBuilder<T> {
    private final TextField textField;
    private List<SuggestBoxSearchCategory<T>> searches;
    /**
     * The defaults match SuggestBox: 2 characters, with 15 visible suggestions.
     */
    private int minimumNumberOfCharacters = 2;
    private int visibleSuggestions = 15;
    private SuggestionsDisplay suggestionsDisplay;
    private boolean forceSelection = true;
    private StringConverter<T> stringConverter;
    private boolean resetWhileTyping = true;

    /**
     * @param textField the text field associated with this SuggestBox
     */
    public SuggestBoxBuilder(TextField textField) {
        this.textField = textField;
        this.searches = new ArrayList<SuggestBoxSearchCategory<T>>();
    }

    /**
     * Minimum number of characters required before any match will be sought and displayed.
     * @param minimumNumberOfCharacters
     */
    public SuggestBoxBuilder<T> minimumNumberOfCharacters(int minimumNumberOfCharacters) {
        this.minimumNumberOfCharacters = minimumNumberOfCharacters;
        return this;
    }

    /**
     * Number of suggestions that are shown before scroll bars are displayed.
     * Default is set to 15
     * 
     */
    public SuggestBoxBuilder<T> visibleSuggestions(int visibleSuggestions) {
        this.visibleSuggestions = visibleSuggestions;
        return this;
    }

    /**
     * Adds a search category
     * - this is just a label for the group of suggestion results
     * 
     * @param categoryName
     * @param search
     * @param maxResults
     */
    public SuggestBoxBuilder<T> search(String categoryName, SuggestBoxSearch<T> search, Integer maxResults) {
        // maxResults must not be null here. Unboxing it into the int constructor parameter throws
        // NullPointerException, whereas SuggestBox.addSearch maps null to Integer.MAX_VALUE.
        this.searches.add(new SuggestBoxSearchCategory<T>(categoryName, search, maxResults));
        return this;
    }

    /**
     * Sets the searches 
     * @param searches
     */
    public SuggestBoxBuilder<T> withSearches(SuggestBoxSearchCategory<T>... searches) {
        // Copied into an ArrayList so that search() can still append after this call.
        withSearches(new ArrayList<SuggestBoxSearchCategory<T>>(Arrays.asList(searches)));
        return this;
    }

    /**
     * Sets the searches 
     * @param searches
     */
    public SuggestBoxBuilder<T> withSearches(List<SuggestBoxSearchCategory<T>> searches) {
        // Stored without copying and handed to the SuggestBox as it is, so the list stays shared.
        this.searches = searches;
        return this;
    }

    /**
     * If true, then when the SuggestBox loses focus its text is matched exactly against the searches
     * and cleared if no match is found.
     * Default is true.
     * @param forceSelection
     */
    public SuggestBoxBuilder<T> forceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
        return this;
    }

    public SuggestBoxBuilder<T> stringConverter(StringConverter<T> stringConverter) {
        this.stringConverter = stringConverter;
        return this;
    }

    public SuggestBoxBuilder<T> resetWhileTyping(boolean resetWhileTyping) {
        this.resetWhileTyping = resetWhileTyping;
        return this;
    }
    /**
     * The returned builder hands back this builder from buildDisplay(), so the chain can continue.
     */
    public PopupSuggestionsDisplayBuilder popupSuggestionsDisplay() {
        return new PopupSuggestionsDisplayBuilder();
    }

    public class PopupSuggestionsDisplayBuilder {
        private double offsetToAnchorX = PopupSuggestionsDisplay.DEFAULT_OFFSET_TO_ANCHOR_X;
        private double offsetToAnchorY = PopupSuggestionsDisplay.DEFAULT_OFFSET_TO_ANCHOR_Y;
        private double preferredListViewWidth = PopupSuggestionsDisplay.DEFAULT_LIST_VIEW_WIDTH;

        private PopupSuggestionsDisplayBuilder() {
        }

        public PopupSuggestionsDisplayBuilder offsetToAnchorX(double offsetToAnchorX) {
            this.offsetToAnchorX = offsetToAnchorX;
            return this;
        }

        public PopupSuggestionsDisplayBuilder offsetToAnchorY(double offsetToAnchorY) {
            this.offsetToAnchorY = offsetToAnchorY;
            return this;
        }

        public PopupSuggestionsDisplayBuilder preferredListViewWidth(double preferredListViewWidth) {
            this.preferredListViewWidth = preferredListViewWidth;
            return this;
        }

        public SuggestBoxBuilder<T> buildDisplay() {
            PopupSuggestionsDisplay suggestionsDisplay = new PopupSuggestionsDisplay();
            suggestionsDisplay.setOffsetToAnchorX(offsetToAnchorX);
            suggestionsDisplay.setOffsetToAnchorY(offsetToAnchorY);
            suggestionsDisplay.setPreferredListViewWidth(preferredListViewWidth);
            // Replaces any display chosen earlier on this builder.
            SuggestBoxBuilder.this.suggestionsDisplay = suggestionsDisplay;
            return SuggestBoxBuilder.this;
        }
    }

    /**
     * Generates the SuggestBox.
     * 
     * (Note: unless a display was built with {@link #popupSuggestionsDisplay()}, a default {@link PopupSuggestionsDisplay} is used to display the suggestions)
     * @return SuggestBox
     */
    public SuggestBox<T> build() {
        Preconditions.checkNotNull(textField);
        Preconditions.checkNotNull(searches);
        SuggestBox<T> suggestBox = new SuggestBox<T>(textField);
        suggestBox.setMinimumNumberOfCharacters(minimumNumberOfCharacters);
        if(this.suggestionsDisplay == null) {
            // Stored back in the builder, so a second build() reuses the same display instance.
            this.suggestionsDisplay = new PopupSuggestionsDisplay();
        }
        suggestBox.setSuggestionsDisplay(suggestionsDisplay);
        // Must come after the display is set so that the count reaches the display actually used.
        suggestBox.setVisibleSuggestions(visibleSuggestions);
        suggestBox.setSearches(this.searches);
        suggestBox.setForceSelection(forceSelection);
        // Skipping null leaves the SuggestBox at its default of no converter.
        if(this.stringConverter != null) {
            suggestBox.setStringConverter(this.stringConverter);
        }
        suggestBox.setResetWhileTyping(resetWhileTyping);
        return suggestBox;
    }
}
