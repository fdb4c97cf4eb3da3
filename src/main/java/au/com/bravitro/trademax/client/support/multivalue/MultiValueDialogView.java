/*
 * Lets the user build a list by picking entries from a SuggestBox over the text field. Each picked
 * value is appended to the ListView unless an entry with the same converter text is already there,
 * and then the selection and field are reset for the next pick. init must run before picks take
 * effect, since the listener ignores selections while no converter is set; init also installs the
 * cell renderer, the starting items and the searches. The FXML save and cancel handlers forward to
 * the presenter, while remove and remove-all edit the list directly.
 */
package au.com.bravitro.trademax.client.support.multivalue;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class MultiValueDialogView<T> extends AbstractFXView<MultiValueDialogPresenter<T>> {

    @FXML
    TextField textField;

    @FXML
    ListView<T> list;

    private final SuggestBox<T> suggestBox;
    private StringConverter<T> stringConverter;

    public MultiValueDialogView() {
        // Binding runs first because the @FXML fields are used right after it.
        initWidget(FXBinder.createAndBindUi(this));

        suggestBox = new SuggestBox<>(textField);
        suggestBox.selectedObjectProperty().addListener(new ChangeListener<T>() {
            @Override
            public void changed(ObservableValue<? extends T> observableValue, T oldValue, T newValue) {
                // Null also arrives from the reset at the end of this listener, and before init
                // there is no converter to compare text with.
                if (newValue == null || stringConverter == null) {
                    return;
                }

                // Duplicates are judged by displayed text, not equals: two distinct objects both
                // shown as "Sydney" count as one.
                boolean isUnique = true;
                for (T item : list.getItems()) {
                    if (stringConverter.toString(item).equals(stringConverter.toString(newValue))) {
                        isUnique = false;
                        break;
                    }
                }

                if (isUnique) {
                    list.getItems().add(newValue);
                }

                // Resetting to null lets the same value be picked again later; it fires this
                // listener once more, which the null check ignores.
                suggestBox.selectedObjectProperty().setValue(null);
                textField.setText("");
            }
        });
    }

    public void init(List<T> initialItems, final StringConverter<T> stringConverter, List<SuggestBoxSearchCategory<T>> searches) {
        this.stringConverter = stringConverter;

        list.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {
            @Override
            public ListCell<T> call(ListView<T> listView) {
                return new ListCell<T>() {
                    @Override
                    protected void updateItem(T item, boolean empty) {
                        super.updateItem(item, empty);

                        // Cells are reused, so an empty or null cell must clear its text or it
                        // would keep showing an old value.
                        if (empty || item == null) {
                            setText(null);
                            return;
                        }
                        setText(stringConverter.toString(item));
                    }
                };
            }
        });

        // setAll replaces any earlier contents, so calling init again starts from the given items.
        list.getItems().setAll(initialItems);
        suggestBox.setSearches(searches);
    }

    @FXML
    public void onSave() {
        getPresenter().onSave(list.getItems());
    }

    @FXML
    public void onCancel() {
        getPresenter().onCancel();
    }

    @FXML
    public void onRemove() {
        // With nothing selected nothing happens; otherwise the first element equal to the
        // selection is removed.
        T t = list.getSelectionModel().getSelectedItem();
        if (t != null) {
            list.getItems().remove(t);
            list.getSelectionModel().clearSelection();
        }
    }

    @FXML
    public void onRemoveAll() {
        list.getItems().clear();
    }
}
