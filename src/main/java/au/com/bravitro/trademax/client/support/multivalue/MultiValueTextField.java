/*
 * Acts as a tag input: values chosen through the SuggestBox on the inner text field become
 * MultiValueItem chips in a flow pane, placed before that field, which stays the last child. The
 * chips are also tracked in a separate list, and each add, remove or clear updates both the pane
 * and the list. A KeyProvider decides when two values are the same, so a value whose key matches
 * an existing chip is not added again. setConverter must be called before the first selection,
 * because chip labels come from it.
 */
package au.com.bravitro.trademax.client.support.multivalue;

import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * A text field that allows a combination of text, and multiple items auto-completed with a SuggestBox
 *
 */
public class MultiValueTextField<T> extends VBox {

    private final FlowPane flowPane;
    private final List<MultiValueItem<T>> items;
    private final TextField innerTextField;

    private final SuggestBox<T> suggestBox;
    private final ChangeListener<T> selectionChangeListener;
    private final EventHandler<KeyEvent> textFieldKeyHandler;
    /**
     * Defaults to comparing the values themselves with equals; a StringConverterKeyProvider
     * instead compares their converted text.
     */
    private KeyProvider<T> keyProvider = SimpleKeyProvider.get();
    private StringConverter<T> converter;

    public MultiValueTextField() {
        flowPane = new FlowPane();
        flowPane.setHgap(2);
        flowPane.setVgap(2);

        getChildren().add(flowPane);
        setAlignment(Pos.CENTER_LEFT);

        items = new ArrayList<MultiValueItem<T>>();

        flowPane.getStyleClass().add("multiValueTextField");
        flowPane.setAlignment(Pos.TOP_LEFT);

        innerTextField = new TextField();
        innerTextField.getStyleClass().add("borderlessTextField");
        innerTextField.setPrefWidth(40);
        flowPane.getChildren().add(innerTextField);

        textFieldKeyHandler = new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // Acts only when the field is empty, so backspace still edits typed text; with
                // chips A and B and an empty field, one backspace removes B.
                if ((keyEvent.getCode() == KeyCode.BACK_SPACE || keyEvent.getCode() == KeyCode.DELETE)
                        && innerTextField.getText().isEmpty() && items.size() > 0) {
                    MultiValueItem<T> itemToRemove = items.get(items.size() - 1);
                    removeItem(itemToRemove);
                }
            }
        };

        innerTextField.addEventHandler(KeyEvent.KEY_PRESSED, textFieldKeyHandler);
        suggestBox = new SuggestBox<T>(innerTextField);
        selectionChangeListener = new ChangeListener<T>() {
            @Override
            public void changed(ObservableValue<? extends T> observableValue, T oldValue, T newValue) {
                // A null selection carries nothing to add and is skipped.
                if (newValue == null) {
                    return;
                }

                // Only add items that don't already exist
                if (!containsItems(newValue)) {
                    MultiValueItem<T> item = new MultiValueItem<T>(MultiValueTextField.this, newValue, converter.toString(newValue));
                    // Inserting at size - 1 puts the chip just before the text field; with two
                    // chips plus the field, the new chip goes to index 2.
                    flowPane.getChildren().add(flowPane.getChildren().size() - 1, item);
                    items.add(item);
                }

                // Runs whether or not a chip was added, so a duplicate pick is finished the same
                // way as a new one.
                suggestBox.clear();
            }
        };

        suggestBox.selectedObjectProperty().addListener(selectionChangeListener);

        // Setting the request focus to the text box when the flow pane is clicked
        flowPane.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                innerTextField.requestFocus();
            }
        });
    }

    public void setSearches(List<SuggestBoxSearchCategory<T>> suggestSearches) {
        suggestBox.setSearches(suggestSearches);
    }

    public void setSearch(SuggestBoxSearchCategory<T> suggestSearch) {
        // Wraps the single category in a fixed-size list for the suggest box.
        suggestBox.setSearches(Arrays.asList(suggestSearch));
    }

    public SuggestBox<T> getSuggestBox() {
        return suggestBox;
    }

    public void setConverter(StringConverter<T> converter) {
        this.converter = converter;
    }

    public void setKeyProvider(KeyProvider<T> keyProvider) {
        this.keyProvider = keyProvider;
    }


    /**
     * Package-private so that MultiValueItem's delete button can call it; chips are matched by
     * identity in both the pane and the list.
     */
    void removeItem(MultiValueItem<T> itemToRemove) {
        flowPane.getChildren().remove(itemToRemove);
        items.remove(itemToRemove);
    }


    /**
     * Clear up the listener and handler to prevent memory leaks. This widget will be totally dead after this call.
     */
    public void destroy() {
        suggestBox.selectedObjectProperty().removeListener(selectionChangeListener);

        innerTextField.removeEventHandler(KeyEvent.KEY_PRESSED, textFieldKeyHandler);
    }

    /**
     * Builds a fresh list in chip order, so changing it does not change the field.
     */
    public List<T> getUnderlyingItems() {
        List<T> underlyingItems = new ArrayList<T>();
        for (MultiValueItem<T> item : items) {
            underlyingItems.add(item.getUnderlyingItem());
        }

        return underlyingItems;
    }

    /**
     * Clearing all pane children also removes the text field, so it is added back to keep the
     * insert index used by the selection listener valid.
     */
    public void clear() {
        items.clear();
        flowPane.getChildren().clear();
        flowPane.getChildren().add(innerTextField);
    }

    /**
     * The new value's key is the receiver of equals, so the key provider must not return null for
     * it.
     */
    private boolean containsItems(T item) {
        Object objectKey = keyProvider.getKey(item);
        for (MultiValueItem<T> multiValueItem : items) {
            Object otherObjectKey = keyProvider.getKey(multiValueItem.getUnderlyingItem());

            if (objectKey.equals(otherObjectKey)) {
                return true;
            }
        }

        return false;
    }
}
