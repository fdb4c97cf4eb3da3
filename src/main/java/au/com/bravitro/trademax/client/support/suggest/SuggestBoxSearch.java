package au.com.bravitro.trademax.client.support.suggest;

import java.util.List;

/**
 * A search strategy.
 *
 */
public interface SuggestBoxSearch<T> {
    /**
     * The search instance is used to look up the category name by identity, so it must be the
     * registered instance.
     */
    static class Response<T> {
        private final SuggestBoxSearch<T> search;
        private final List<? extends Suggestion<T>> suggestions;
        private final boolean moreSuggestions;

        public Response(SuggestBoxSearch<T> search, List<? extends Suggestion<T>> suggestions, boolean moreSuggestions) {
            this.search = search;
            this.suggestions = suggestions;
            this.moreSuggestions = moreSuggestions;
        }

        /**
         * Gets the list of suggestions.
         *
         * @return the list of suggestions
         */
        public List<? extends Suggestion<T>> getSuggestions() {
            return suggestions;
        }

        /**
         * Indicates if there are more suggestions available than the number
         * requested.
         *
         * @return true if more suggestions are available and false otherwise
         */
        public boolean isMoreSuggestions() {
            // Forwarded to the display as is. Only the latest response's value is shown.
            return moreSuggestions;
        }

        public SuggestBoxSearch<T> getSearch() {
            return search;
        }
    }

    /**
     * Execute the search strategy for the query string.
     * 
     * After processing the query the search strategy should return asynchronously
     * the results back to the SuggestBox by making available the results via the Callback.
     * 
     * @param queryStr
     * @param maxResults
     * @param callback
     */
    void findMatches(String queryStr, int maxResults, Callback<T> callback);

    /**
     * Finds the object exactly matching the query string and passes it, or null if none exists, to the callback.
     * 
     * @param queryString
     * @param callback
     */
    void findExact(String queryString, FindExactCallback<T> callback);

    static interface FindExactCallback<T> {
        /**
         * Expected once per call, with null for no match. Clearing the text waits until every
         * search has answered.
         */
        void onComplete(T result);
    }

    static interface Callback<T> {
        /**
         * queryStr must be the string that was passed to findMatches; any other value is dropped.
         * Each search should answer once per query, because answers are counted to detect nothing
         * found.
         */
        void onSuggestionsReady(String queryStr, Response<T> response);
    }
}
