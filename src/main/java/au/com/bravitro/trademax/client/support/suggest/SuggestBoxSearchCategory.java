package au.com.bravitro.trademax.client.support.suggest;

/**
 * Creates a 'category' object which can be set to the SuggestBox.
 * This links a name for the category of results, the search which will be executed to
 * find the matches and its maximum allowed results. 
 * 
 */

public class SuggestBoxSearchCategory<T> {
    private final String categoryName;
    private final SuggestBoxSearch<T> search;
    /**
     * Integer.MAX_VALUE when added through SuggestBox.addSearch without a limit.
     */
    private final int maxResults;

    /**
     * categoryName labels the group in the display and is looked up from the search instance.
     */
    public SuggestBoxSearchCategory(String categoryName, SuggestBoxSearch<T> search, int maxResults) {
        this.categoryName = categoryName;
        this.search = search;
        this.maxResults = maxResults;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public SuggestBoxSearch<T> getSearch() {
        return search;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
