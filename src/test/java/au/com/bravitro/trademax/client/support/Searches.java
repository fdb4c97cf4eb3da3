/*
 * Answers a suggest box's queries from a fixed word list and fires the key events a user would
 * produce. The search delivers its results through the callback before findMatches or findExact
 * returns.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * The caller's part of a suggest box: a search over fixed words, and the keys a user presses.
 */
public final class Searches {
    private Searches() {
    }

    /** A category whose search suggests the words starting with the query, ignoring case. */
    public static SuggestBoxSearchCategory<String> words(String category, String... words) {
        SuggestBoxSearch<String> search = new SuggestBoxSearch<String>() {
            @Override
            public void findMatches(String query, int maxResults, Callback<String> callback) {
                List<Suggestion<String>> matches = new ArrayList<>();
                for (String word : words) {
                    // Words are tried in list order until maxResults are collected, so with Apple,
                    // Apricot and Banana the query "ap" gives Apple, then Apricot.
                    if (word.toLowerCase().startsWith(query.toLowerCase()) && matches.size() < maxResults) {
                        matches.add(suggestion(word));
                    }
                }
                // The response is tagged with the query it answers.
                callback.onSuggestionsReady(query, new Response<>(this, matches, false));
            }

            @Override
            public void findExact(String query, FindExactCallback<String> callback) {
                String exact = null;
                for (String word : words) {
                    // If several words match, the last one is reported; if none does, null is
                    // passed.
                    if (word.equalsIgnoreCase(query)) {
                        exact = word;
                    }
                }
                callback.onComplete(exact);
            }
        };
        return new SuggestBoxSearchCategory<>(category, search, 10);
    }

    private static Suggestion<String> suggestion(String word) {
        // The display text, the replacement text and the underlying object are all the word
        // itself, and no suggestion is marked as a top hit.
        return new Suggestion<String>() {
            @Override
            public String getSuggestionText() {
                return word;
            }

            @Override
            public String getReplacementText() {
                return word;
            }

            @Override
            public boolean isTopHit() {
                return false;
            }

            @Override
            public String getUnderlyingObject() {
                return word;
            }
        };
    }

    /** Presses and releases the key on the node. */
    public static void press(Node node, KeyCode code) {
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, false, false, false));
    }

    /** Types Enter on the node. */
    public static void enter(Node node) {
        // A key-typed event carries a character rather than a key code, so Enter is sent as the
        // carriage-return character with an undefined code.
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_TYPED, "\r", "", KeyCode.UNDEFINED, false, false, false, false));
    }
}
