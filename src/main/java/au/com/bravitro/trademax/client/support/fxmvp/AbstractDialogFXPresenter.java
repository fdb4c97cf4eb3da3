/*
 * Shows a presenter's view in its own Stage and tears it down again when that stage hides. start
 * builds the stage, sets its owner, icons and modality, then wraps the view in a StackPane inside
 * a scene from the SceneFactory. If there is a parent window, the dialog is shown transparent,
 * centred over that window and then made opaque. Escape or dismiss() hides the stage, and hiding
 * leads to onStop, which releases tables, caret animation and the key handler and clears
 * dialogStage and window. A static weak registry, keyed by owner window and presenter class, lets
 * a pseudo-singleton dialog close the previous instance of its class before it opens.
 */
package au.com.bravitro.trademax.client.support.fxmvp;

import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.support.table.TableViewUtil;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Skin;
import javafx.scene.control.Skinnable;
import javafx.scene.control.skin.TextInputControlSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public abstract class AbstractDialogFXPresenter<V extends FXView> extends AbstractFXPresenter<V> {

    /**
     * For each owner window (weakly keyed), maps each presenter class to a weak reference to the
     * last pseudo-singleton presenter of that class opened for that window. makePseudoSingleton
     * adds entries and onPseudoSingletonDismissed removes them; the weak references mean the
     * registry alone does not keep presenters alive.
     */
    private static final Map<Window, Map<Class<?>, WeakReference<AbstractDialogFXPresenter>>> lastPresenters
            = new WeakHashMap<>();

    private final SceneFactory sceneFactory;
    /**
     * Set in start and nulled at the end of onStop; the runLater callback and dismiss check it for
     * null.
     */
    private Stage dialogStage;
    /**
     * Owner window; it stays null when the parent node is null or is not in a scene.
     */
    private Window window;
    private EventHandler<KeyEvent> keyPressedEventHandler;

    public AbstractDialogFXPresenter(V view, SceneFactory sceneFactory) {
        super(view);
        this.sceneFactory = sceneFactory;
    }

    /**
     * Opens the dialog owned by the window of parent; a null parent, or one not yet in a scene,
     * gives an unowned dialog that is not centred.
     */
    public void start(Node parent) {
        start(null, parent);
    }

    /**
     * Template method to construct a dialog and show it immediately.
     *
     * @param viewDisplay Must be null, dialogs display themselves
     */
    @Override
    public final void start(ViewDisplay viewDisplay) {
        start(viewDisplay, null);
    }

    public final void start(ViewDisplay viewDisplay, final Node parent) {
        // Dialogs place themselves, so any non-null ViewDisplay fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(viewDisplay == null, "Dialog presenters are stand alone");
        dialogStage = new Stage(getDialogStateStyle());

        Scene parentScene = parent != null ? parent.getScene() : null;
        if (parentScene != null) {
            window = parentScene.getWindow();
            // This runs before this dialog is shown, so an earlier dialog of the same class in
            // this window is dismissed first.
            if (isPseudoSingleton()) {
                makePseudoSingleton(window);
            }
            // JavaFX only accepts the owner, and the modality below, before the stage is first
            // shown, so these steps must stay ahead of show().
            dialogStage.initOwner(window);
            if (window instanceof Stage) {
                Stage stage = (Stage) window;
                dialogStage.getIcons().addAll(stage.getIcons());
            }
        }

        dialogStage.initModality(getDialogStageModality());
        // The hook sees the owner and modality already set, but no scene yet.
        configureDialogStage(dialogStage); // subclasses may customize the stage further

        StackPane stackPane = new StackPane();
        stackPane.getChildren().add(getView().asNode());
        Scene dialogScene = sceneFactory.getScene(stackPane);
        dialogStage.setScene(dialogScene);

        // this will end up in onStop()
        dialogStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                // The handler removes itself before calling onStop, so a later hidden event on
                // this stage does not stop the presenter again.
                dialogStage.setOnHidden(null);
                AbstractDialogFXPresenter.this.onStop();
            }
        });

        keyPressedEventHandler = new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // Escape events that a control has already consumed are left alone; consuming it
                // here keeps it from going further.
                if (!keyEvent.isConsumed() && KeyCode.ESCAPE == keyEvent.getCode()) {
                    keyEvent.consume();
                    AbstractDialogFXPresenter.this.dismiss();
                }
            }
        };
        dialogStage.addEventHandler(KeyEvent.KEY_PRESSED, keyPressedEventHandler);

        // One-shot listener: on the first change to showing it centres the dialog over the parent
        // window and then unregisters itself.
        dialogStage.showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean visible) {
                if (visible) {
                    if (parentScene != null) {
                        double dialogWidth = dialogStage.getWidth();
                        double dialogHeight = dialogStage.getHeight();
                        Window window = parentScene.getWindow();
                        // The dialog is centred over the parent; e.g. parent x 100 and width 800
                        // with dialog width 400 gives x = 100 + (800 − 400) / 2 = 300.
                        dialogStage.setX(window.getX() + (window.getWidth() - dialogWidth) / 2);
                        dialogStage.setY(window.getY() + (window.getHeight() - dialogHeight) / 2);
                        // Opacity goes back to 1 on a later pulse, after the new position has been
                        // applied, so the dialog is not seen at its first position.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // the dialog may have been closed in the meantime
                                if (dialogStage != null) {
                                    dialogStage.setOpacity(1);
                                }
                            }
                        });
                    }
                    dialogStage.showingProperty().removeListener(this);
                }
            }
        });

        if (parentScene != null) {
            // Only owned dialogs start transparent, because only they are repositioned and later
            // made opaque by the listener.
            dialogStage.setOpacity(0);
        }
        dialogStage.show();

        // Runs right after show() returns.
        viewDidShow();
    }

    /**
     * This is called after the dialog is shown on the screen.
     */
    protected void viewDidShow() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters this dialog only when it opened with an owner window and is a
        // pseudo-singleton.
        if (window != null && isPseudoSingleton()) {
            onPseudoSingletonDismissed(window);
        }

        // Needs the stage and scene from start, so onStop must not run before start or twice.
        Parent root = dialogStage.getScene().getRoot();
        TableViewUtil.destroyChildTables(root);
        // Turns off caret blinking in each text input skin inside the dialog.
        disposeTextInputFields(root);

        if (keyPressedEventHandler != null) {
            dialogStage.removeEventHandler(KeyEvent.KEY_PRESSED, keyPressedEventHandler);
        }

        // we are done with the stage
        dialogStage = null;
        // From here on getDialogStage returns null and dismiss does nothing.
        window = null;
    }

    public Stage getDialogStage() {
        return dialogStage;
    }

    protected void dismiss() {
        // Hiding fires the onHidden handler, so dismissing a shown dialog ends in onStop; on a
        // closed or stopped dialog this does nothing.
        if (dialogStage != null && dialogStage.isShowing()) {
            dialogStage.hide();
        }
    }

    private void disposeTextInputFields(Parent root) {
        // Finds nodes by the text-input style class; only those whose skin is a
        // TextInputControlSkin are changed.
        Set<Node> potentialTextFields = root.lookupAll(".text-input");
        for (Node node : potentialTextFields) {
            if (node instanceof Skinnable) {
                Skin<?> skin = ((Skinnable) node).getSkin();
                if (skin instanceof TextInputControlSkin) {
                    TextInputControlSkin textInputControlSkin = (TextInputControlSkin) skin;
                    textInputControlSkin.setCaretAnimating(false);
                }
            }
        }
    }

    /**
     * Override this method to customize dialog appearance
     * @return StageStyle, DECORATED by default
     */
    protected StageStyle getDialogStateStyle() {
        return StageStyle.DECORATED;
    }

    /**
     * Override this method to customize modal behavior of the dialog.
     * @return Modality rule, APPLICATION_MODAL by default
     * @see javafx.stage.Modality
     */
    protected Modality getDialogStageModality() {
        return Modality.APPLICATION_MODAL;
    }

    /**
     * Use for any stage customization which is not covered by getDialogStateStyle and getDialogStageModality.
     * @param stage Dialog stage being configured
     */
    protected void configureDialogStage(Stage stage) {
    }

    /**
     * Override and return true to make this dialog work as a pseudo-singleton. When enabled, the dialog class
     * dismisses the previous instance (opened for the same containing window) before showing one.
     * @return false by default
     */
    protected boolean isPseudoSingleton() {
        return false;
    }

    /**
     * Example: when a second dialog of class X opens in window W, the first one's reference is
     * removed from W's map and that dialog is dismissed, then the second registers itself. A
     * cleared reference is simply dropped.
     */
    private void makePseudoSingleton(Window window) {
        // Cache presenters using their class (to handle multiple instances of the same dialog) and window
        // to accommodate multiple workspaces
        Class<?> type = getClass();
        Map<Class<?>, WeakReference<AbstractDialogFXPresenter>> map = lastPresenters.get(window);
        if (map != null) {
            WeakReference<AbstractDialogFXPresenter> lastPresenterRef = map.remove(type);
            if (lastPresenterRef != null) {
                AbstractDialogFXPresenter lastPresenter = lastPresenterRef.get();
                if (lastPresenter != null) {
                    lastPresenter.dismiss();
                }
            }
        } else {
            map = new HashMap<>();
            lastPresenters.put(window, map);
        }

        map.put(type, new WeakReference<AbstractDialogFXPresenter>(this));
    }

    private void onPseudoSingletonDismissed(Window window) {
        Class<?> type = getClass();
        Map<Class<?>, WeakReference<AbstractDialogFXPresenter>> map = lastPresenters.get(window);
        if (map != null) {
            WeakReference<AbstractDialogFXPresenter> lastPresenterRef = map.get(type);
            // The identity check keeps an older instance that closes late from removing the entry
            // of a newer one; an empty map is removed so the window key goes away too.
            if (lastPresenterRef != null && lastPresenterRef.get() == this) {
                map.remove(type);
                if (map.isEmpty()) {
                    lastPresenters.remove(window);
                }
            }
        }
    }
}
