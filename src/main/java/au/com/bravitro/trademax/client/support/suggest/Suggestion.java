/*
 * Describes a single search result that pairs display text with an underlying object.
 */
package au.com.bravitro.trademax.client.support.suggest;

public interface Suggestion<T> {

    String getSuggestionText();

    String getReplacementText();

    boolean isTopHit();

    T getUnderlyingObject();
}
