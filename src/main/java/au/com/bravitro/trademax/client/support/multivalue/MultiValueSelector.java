/*
 * Shows the chosen items as read-only text, and on a mouse click hands the current list, the
 * converter, the searches and a callback to the subclass's showDialog. When a dialog reports a new
 * list through the callback, the stored list is replaced and the text is rewritten. destroy
 * removes the click handler.
 */
package au.com.bravitro.trademax.client.support.multivalue;

import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

/**
 * A text field that shows a comma-separated list of items. Clicking it will launch a dialog to update them.
 *
 */
public abstract class MultiValueSelector<T> extends Pane {

    private TextField textField;
    private final EventHandler<MouseEvent> textFieldClickHandler;

    private List<T> items;
    private StringConverter<T> stringConverter;

    public MultiValueSelector(StringConverter<T> stringConverter, final List<SuggestBoxSearchCategory<T>> searches) {
        this.stringConverter = stringConverter;
        textField = new TextField();
        textField.setEditable(false);
        getChildren().add(textField);

        items = new ArrayList<T>();

        final MultiValueDialogPresenter.SetListCallback<T> setListCallback = new MultiValueDialogPresenter.SetListCallback<T>() {
            @Override
            public void listUpdated(List<T> items) {
                // The returned list is stored as is, not copied, so getItems then returns that
                // same object.
                MultiValueSelector.this.items = items;
                updateText();
            }
        };

        textFieldClickHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // items is read at click time, so each dialog opens with whatever the last
                // callback stored.
                showDialog(items, setListCallback, stringConverter, searches);
            }
        };

        textField.addEventHandler(MouseEvent.MOUSE_CLICKED, textFieldClickHandler);
    }

    protected abstract void showDialog(List<T> items, MultiValueDialogPresenter.SetListCallback<T> callback, StringConverter<T> converter,
                                       List<SuggestBoxSearchCategory<T>> searches);

    public void destroy() {
        textField.removeEventHandler(MouseEvent.MOUSE_CLICKED, textFieldClickHandler);
    }


    private void updateText() {
        // Zero items give an empty field, one gives its text alone, and more are joined with ", ",
        // e.g. A, B and C become "A, B, C".
        if (items.size() == 0) {
            textField.setText("");
        } else if (items.size() == 1) {
            textField.setText(stringConverter.toString(items.get(0)));
        } else {
            List<String> strings = new ArrayList<String>();
            for (T item : items) {
                strings.add(stringConverter.toString(item));
            }

            textField.setText(Joiner.on(", ").join(strings));
        }
    }


    /**
     * Returns the empty list made in the constructor until the first save replaces it.
     */
    public List<T> getItems() {
        return items;
    }
}
