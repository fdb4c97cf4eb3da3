/*
 * Backs a dialog for editing a list of values. The constructor hands the initial items, converter
 * and search categories straight to the view, and the dialog stage takes the supplied title. Save
 * passes the view's items to the caller's callback and then calls dismiss(), while cancel only
 * calls dismiss().
 */
package au.com.bravitro.trademax.client.support.multivalue;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public class MultiValueDialogPresenter<T> extends AbstractDialogFXPresenter<MultiValueDialogView<T>> {

    @Inject
    public MultiValueDialogPresenter(MultiValueDialogView<T> view, SceneFactory sceneFactory, @Assisted String title,
                                     @Assisted List<T> initialItems, @Assisted SetListCallback<T> callback,
                                     @Assisted StringConverter<T> stringConverter,
                                     @Assisted List<SuggestBoxSearchCategory<T>> searches) {
        super(view, sceneFactory);
        this.title = title;
        this.callback = callback;
        view.init(initialItems, stringConverter, searches);
    }

    private final String title;
    private final SetListCallback<T> callback;

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle(title);
    }

    /**
     * The callback gets the same list object the ListView holds, not a copy.
     */
    protected void onSave(ObservableList<T> items) {
        callback.listUpdated(items);
        dismiss();
    }

    protected void onCancel() {
        dismiss();
    }

    /**
     * Called only from onSave, so a cancelled dialog never reports a list.
     */
    public static interface SetListCallback<T> {
        public void listUpdated(List<T> items);
    }
}
