/*
 * Checks the client's MVP support on the FX thread. It covers FXML binding of views and root
 * panes, presenters showing a view through a ViewDisplay, dialog presenters opening modal stages
 * through the injected SceneFactory, and the multi-value selector and token field fed by Searches.
 * Each test instance gets its own Guice injector built from ClientModule, which is given a dialog
 * stylesheet and a customizer that records every scene and root it is handed. JUnit makes a new
 * instance per test method, so that record starts empty in each test. Controls that need a window,
 * such as a dialog's opener or a focused field, are first placed in a stage from showStage.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXPresenter;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.fxmvp.PaneViewDisplay;
import au.com.bravitro.trademax.client.support.fxmvp.ViewDisplay;
import au.com.bravitro.trademax.client.support.multivalue.MultiValueDialogPresenter;
import au.com.bravitro.trademax.client.support.multivalue.MultiValueSelector;
import au.com.bravitro.trademax.client.support.multivalue.MultiValueTextField;
import au.com.bravitro.trademax.client.support.multivalue.StringConverterKeyProvider;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.support.table.MyTableView;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

import org.junit.jupiter.api.Test;

class FrameworkTest {

    public static class TradesView extends AbstractFXView<TradesPresenter> {
        @FXML Label title;
        @FXML TableView<String> table;

        public TradesView() {
            // Binding happens in the constructor, so the @FXML fields are filled as soon as the
            // view exists.
            initWidget(FXBinder.createAndBindUi(this));
        }
    }

    static class TradesPresenter extends AbstractFXPresenter<TradesView> {
        TradesPresenter(TradesView view) {
            super(view);
        }

        @Override
        public void start(ViewDisplay viewDisplay) {
            // Puts this presenter's view into whichever display it is given; with a
            // PaneViewDisplay on an empty pane, the view becomes that pane's only child, as the
            // test asserts.
            viewDisplay.display(getView());
        }
    }

    static class TradesPane extends VBox {
        @FXML Label title;

        TradesPane() {
            // The pane itself is the root, so the @FXML fields are bound on it rather than on a
            // new node; the test expects its title to read Root bound.
            FXBinder.bindRootUi(this);
        }
    }

    static class TradesDialog extends AbstractDialogFXPresenter<TradesView> {
        /**
         * The lifecycle hooks in the order they ran, so the test can check that showing comes
         * before stopping.
         */
        final List<String> events = new ArrayList<>();

        TradesDialog(TradesView view, SceneFactory sceneFactory) {
            super(view, sceneFactory);
        }

        @Override
        protected void viewDidShow() {
            events.add("shown");
        }

        @Override
        public void onStop() {
            events.add("stopped");
            // Records first, then lets the base class's stop handling run.
            super.onStop();
        }
    }

    interface MultiValueDialogFactory {
        /**
         * Guice implements this through FactoryModuleBuilder; the returned presenter is built by
         * the injector with the title, items, callback, converter and searches passed here.
         */
        MultiValueDialogPresenter<String> create(String title, List<String> initialItems,
                                                 MultiValueDialogPresenter.SetListCallback<String> callback,
                                                 StringConverter<String> converter,
                                                 List<SuggestBoxSearchCategory<String>> searches);
    }

    /**
     * Each scene and root the customizer was called with, in order; the dialog test expects
     * exactly one pair.
     */
    private final List<Object[]> customized = new ArrayList<>();
    /**
     * getResource needs dialog.css beside this class among the test resources, and its external
     * form is the stylesheet URL the dialog scene must carry.
     */
    private final Injector injector = Guice.createInjector(
            new ClientModule(List.of(FrameworkTest.class.getResource("dialog.css").toExternalForm()),
                    (scene, parent) -> customized.add(new Object[] {scene, parent})),
            new AbstractModule() {
                @Override
                protected void configure() {
                    install(new FactoryModuleBuilder().build(MultiValueDialogFactory.class));
                }
            });

    /**
     * The scene is 400 by 300; the stage is shown so nodes in it have a window for owner lookup
     * and focus.
     */
    static Stage showStage(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root, 400, 300));
        stage.show();
        return stage;
    }

    @Test
    void fxmlViewIsBoundWithItsTableBuiltAsMyTableViewAndShownByPresenter() {
        Fx.run(() -> {
            TradesPresenter presenter = new TradesPresenter(new TradesView());
            TradesView view = presenter.getView();
            assertSame(presenter, view.getPresenter());
            assertEquals("Trades", view.title.getText());
            assertTrue(view.table instanceof MyTableView);
            // The pref height of 123, the editability, the two named columns and the "source"
            // property must all come from the bound markup.
            assertEquals(123, view.table.getPrefHeight());
            assertTrue(view.table.isEditable());
            assertEquals("Code", view.table.getColumns().get(0).getText());
            assertEquals("Qty", view.table.getColumns().get(1).getText());
            assertEquals("fxml", view.table.getProperties().get("source"));

            StackPane pane = new StackPane();
            presenter.start(new PaneViewDisplay(pane));
            assertEquals(List.of(view.asNode()), pane.getChildren());

            assertEquals("Root bound", new TradesPane().title.getText());
        });
    }

    @Test
    void dialogPresenterOpensAModalSceneFromTheFactoryAndStopsOnEscape() {
        Fx.run(() -> {
            Button opener = new Button("Open");
            Stage owner = showStage(new StackPane(opener));
            TradesDialog dialog = new TradesDialog(new TradesView(), injector.getInstance(SceneFactory.class));
            // Dialog presenters reject a PaneViewDisplay with exactly this message; they must be
            // started from a node instead.
            assertEquals("Dialog presenters are stand alone", assertThrows(IllegalArgumentException.class,
                    () -> dialog.start(new PaneViewDisplay(new StackPane()))).getMessage());

            // The opener sits in a showing stage, and the dialog is expected to take that stage as
            // its owner and block the application modally.
            dialog.start(opener);
            Stage stage = dialog.getDialogStage();
            assertTrue(stage.isShowing());
            assertSame(owner, stage.getOwner());
            assertEquals(Modality.APPLICATION_MODAL, stage.getModality());
            Scene scene = stage.getScene();
            // The stylesheet given to ClientModule must come first, and the customizer must have
            // been called once, with this dialog's scene and root.
            assertTrue(scene.getStylesheets().get(0).endsWith("dialog.css"));
            assertEquals(1, customized.size());
            assertSame(scene, customized.get(0)[0]);
            assertSame(scene.getRoot(), customized.get(0)[1]);
            assertEquals(List.of("shown"), dialog.events);

            // Escape is fired at a label inside the dialog, so it travels up through its parents
            // and the scene; the dialog must then hide, and onStop must run after viewDidShow.
            Event.fireEvent(dialog.getView().title,
                    new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
            assertEquals(false, stage.isShowing());
            assertEquals(List.of("shown", "stopped"), dialog.events);
            owner.close();
        });
    }

    @Test
    void multiValueSelectorDialogAddsRemovesAndSavesItems() {
        MultiValueDialogFactory factory = injector.getInstance(MultiValueDialogFactory.class);
        List<SuggestBoxSearchCategory<String>> searches =
                List.of(Searches.words("Fruit", "Apple", "Apricot", "Banana"));
        // Built on the FX thread because it is a control; showDialog is overridden to build the
        // dialog through the assisted factory and start it with the selector as its opener.
        MultiValueSelector<String> selector = Fx.call(() -> new MultiValueSelector<String>(new DefaultStringConverter(), searches) {
            @Override
            protected void showDialog(List<String> items, MultiValueDialogPresenter.SetListCallback<String> callback,
                                      StringConverter<String> converter, List<SuggestBoxSearchCategory<String>> search) {
                factory.create("Fruits", items, callback, converter, search).start(this);
            }
        });
        Fx.run(() -> {
            Stage owner = showStage(new StackPane(selector));
            TextField selectorField = (TextField) selector.getChildren().get(0);
            // Clicking the selector's text field opens the dialog, which is then found by its
            // title.
            Event.fireEvent(selectorField, ControlsTest.click());
            Stage dialog = Dialogs.stage("Fruits");
            TextField field = (TextField) dialog.getScene().lookup(".text-field");
            field.requestFocus();
            // Each query is typed and entered: ban adds Banana, apr adds Apricot, app adds Apple,
            // and the second apr matches Apricot again, which is not added twice.
            for (String query : new String[] {"ban", "apr", "app", "apr"}) {
                field.setText(query);
                Searches.enter(field);
            }
            ListView<?> list = (ListView<?>) dialog.getScene().lookup(".list-view");
            assertEquals(List.of("Banana", "Apricot", "Apple"), list.getItems());
            // Removing the first item, Banana, and saving leaves Apricot and Apple in the
            // selector, shown joined with a comma and a space.
            list.getSelectionModel().select(0);
            button(dialog, "Remove").fire();
            button(dialog, "Save").fire();
            assertEquals(false, dialog.isShowing());
            assertEquals(List.of("Apricot", "Apple"), selector.getItems());
            assertEquals("Apricot, Apple", selectorField.getText());
            owner.close();
        });
    }

    private static Button button(Stage stage, String text) {
        // Searches the whole dialog by style class, and throws an AssertionError naming the text
        // when no button matches, so the test fails at the lookup.
        for (Node node : stage.getScene().getRoot().lookupAll(".button")) {
            if (text.equals(((Button) node).getText())) {
                return (Button) node;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    void multiValueTextFieldAddsTokensIgnoresDuplicatesAndBackspaceRemovesTheLast() {
        Fx.run(() -> {
            MultiValueTextField<String> tokens = new MultiValueTextField<>();
            tokens.setConverter(new DefaultStringConverter());
            tokens.setKeyProvider(new StringConverterKeyProvider<>(new DefaultStringConverter()));
            tokens.setSearch(Searches.words("Fruit", "Apple", "Apricot", "Banana"));
            Stage stage = showStage(new StackPane(tokens));
            // The token field's input is the node with this style class; it needs focus for the
            // key events below.
            TextField field = (TextField) tokens.lookup(".borderlessTextField");
            field.requestFocus();
            // The second app query finds Apple again, which is ignored, and the field is cleared
            // after each accepted token.
            for (String query : new String[] {"app", "ban", "app"}) {
                field.setText(query);
                Searches.enter(field);
            }
            assertEquals(List.of("Apple", "Banana"), tokens.getUnderlyingItems());
            assertEquals("", field.getText());
            // With the field empty, backspace removes the last token, Banana.
            Searches.press(field, KeyCode.BACK_SPACE);
            assertEquals(List.of("Apple"), tokens.getUnderlyingItems());
            stage.close();
        });
    }
}
