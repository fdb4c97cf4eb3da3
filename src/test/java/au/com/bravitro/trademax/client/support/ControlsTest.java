/*
 * JUnit 5 tests that build the client's controls and helpers, show them on real stages, drive them
 * through text, key, mouse and check-box changes, and assert what they display or report. Stages
 * opened through show() are recorded so closeStages can close them after each test. JUnit makes a
 * new instance per test, so the list holds only that test's stages. Work on controls goes to
 * Fx.run or Fx.call, and conditions that depend on later layout, animation or queued tasks go to
 * Fx.waitUntil.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.support.accellerator.AcceleratorUtils;
import au.com.bravitro.trademax.client.support.annimation.BackgroundColorTransition;
import au.com.bravitro.trademax.client.support.checklabel.CheckLabel;
import au.com.bravitro.trademax.client.support.checklist.CheckListPopup;
import au.com.bravitro.trademax.client.support.checklist.CheckListSelector;
import au.com.bravitro.trademax.client.support.listener.ListenerUtils;
import au.com.bravitro.trademax.client.support.listener.ObservableListWeakWrapper;
import au.com.bravitro.trademax.client.support.listener.ObservableMapWeakWrapper;
import au.com.bravitro.trademax.client.support.listener.ObservableSetWeakWrapper;
import au.com.bravitro.trademax.client.support.listener.RemoveHandler;
import au.com.bravitro.trademax.client.support.listener.WeakFXCollections;
import au.com.bravitro.trademax.client.support.menubutton.InputMenuButton;
import au.com.bravitro.trademax.client.support.property.SimpleObjectPropertyAlwaysFireNull;
import au.com.bravitro.trademax.client.support.searchbox.SearchBox;
import au.com.bravitro.trademax.client.support.suggest.PopupSuggestionsDisplay;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.textfield.NumberSpinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.SetChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.collections.WeakMapChangeListener;
import javafx.collections.WeakSetChangeListener;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.converter.DefaultStringConverter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ControlsTest {

    private final List<Stage> stages = new ArrayList<>();

    /**
     * Puts the node in a StackPane inside a 400 by 300 scene, so controls that need a scene or
     * focus, such as accelerators and popups, have one.
     */
    private Stage show(Node node) {
        Stage stage = new Stage();
        stage.setScene(new Scene(new StackPane(node), 400, 300));
        stage.show();
        stages.add(stage);
        return stage;
    }

    @AfterEach
    void closeStages() {
        Fx.run(() -> stages.forEach(Stage::close));
    }

    /**
     * Builds a single primary-button click at (1, 1) with no modifier keys, flagged as synthesized
     * and still since press, with no pick result.
     */
    static MouseEvent click() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null);
    }

    @Test
    void suggestBoxSuggestsByCategoryAndSelects() {
        Fx.run(() -> {
            TextField field = new TextField();
            SuggestBox<String> box = new SuggestBoxBuilder<String>(field)
                    .withSearches(Searches.words("Fruit", "Apple", "Apricot", "Banana")).build();
            show(field);
            field.requestFocus();
            PopupSuggestionsDisplay popup = (PopupSuggestionsDisplay) box.getSuggestionsDisplay();

            // Typing "ap" is expected to open the popup with Apple and then Apricot under Fruit;
            // Banana does not match.
            field.setText("ap");
            assertTrue(popup.isShowing());
            ListView<?> list = (ListView<?>) popup.getScene().getRoot().lookup(".categoryListView");
            assertEquals(2, list.getItems().size());
            SuggestBox.DenormalizedSuggestion<?> first = (SuggestBox.DenormalizedSuggestion<?>) list.getItems().get(0);
            assertEquals("Fruit", first.getCategory());
            assertEquals("Apple", first.getSuggestionText());
            // Entering on the field is expected to take the first suggestion, put it in the text
            // and the selection, and close the popup.
            Searches.enter(field);
            assertEquals("Apple", field.getText());
            assertEquals("Apple", box.getSelectedObject());
            assertFalse(popup.isShowing());

            // A single letter is expected to close the popup and clear the selection, while text
            // with no match keeps the popup open with the nothing-found label.
            field.setText("a");
            assertFalse(popup.isShowing());
            assertNull(box.getSelectedObject());
            field.setText("zz");
            assertTrue(popup.isShowing());
            assertEquals("No matches found",
                    ((Label) popup.getScene().getRoot().lookup(".nothingfound-label")).getText());

            // A second box with two search sources checks that leaving the field with an exact
            // match, Carrot from the Veg source, selects it without entering.
            TextField code = new TextField();
            TextField next = new TextField();
            SuggestBox<String> codes = new SuggestBoxBuilder<String>(code).withSearches(
                    Searches.words("Fruit", "Apple"), Searches.words("Veg", "Carrot")).build();
            show(new VBox(code, next));
            code.requestFocus();
            code.setText("Carrot");
            next.requestFocus();
            assertEquals("Carrot", code.getText());
            assertEquals("Carrot", codes.getSelectedObject());
        });
    }

    @Test
    void checkListPopupAndInputMenuButtonFollowTheTicks() {
        Fx.run(() -> {
            List<String> items = List.of("AUD", "NZD", "USD");
            CheckListPopup<String> popup = new CheckListPopup<>();
            popup.setStringConverter(new DefaultStringConverter());
            popup.setItems(items, items, true);
            List<Object> changed = new ArrayList<>();
            popup.setSelectionChangedHandler((selectors, multi) -> {
                selectors.forEach(selector -> changed.add(selector.getUnderlyingItem()));
                changed.add(multi);
            });
            // Row 2 holds NZD, the second item, so row 0 is not an item row; unticking row 2 makes
            // the handler receive NZD's selector and then true, leaving AUD and USD selected.
            tick(popup.getNode(), 2, false);
            assertEquals(List.of("NZD", true), changed);
            assertEquals(List.of("AUD", "USD"), popup.getSelectedItems());
            assertFalse(popup.areAllSelected());

            InputMenuButton<String> button = new InputMenuButton<>();
            button.setItems(items, items, true, new DefaultStringConverter());
            // Button text follows the ticks: all three gives All, two gives Multiple, one gives
            // its name (USD), none gives No Filter, and ticking row 0 brings back All with every
            // item selected.
            assertEquals("All", button.getText());
            Node checks = ((CustomMenuItem) button.getItems().get(0)).getContent();
            tick(checks, 1, false);
            assertEquals("Multiple", button.getText());
            tick(checks, 2, false);
            assertEquals("USD", button.getText());
            tick(checks, 3, false);
            assertEquals("No Filter", button.getText());
            tick(checks, 0, true);
            assertEquals("All", button.getText());
            assertEquals(items, button.getSelectedItems());

            // CheckLabel is expected to hold its CheckBox as first child and its Label as second,
            // with the selection passed on to the box.
            CheckLabel label = new CheckLabel("Short sell");
            label.setSelected(true);
            assertTrue(((CheckBox) label.getChildren().get(0)).isSelected());
            assertEquals("Short sell", ((Label) label.getChildren().get(1)).getText());
        });
    }

    /** Ticks or unticks the check box of the row at this index of a check list. */
    private static void tick(Node checkList, int row, boolean selected) {
        // Assumes the check list is a VBox of Pane rows whose first child is the CheckBox; any
        // other layout makes these casts throw ClassCastException.
        Pane rowNode = (Pane) ((VBox) checkList).getChildren().get(row);
        ((CheckBox) rowNode.getChildren().get(0)).setSelected(selected);
    }

    @Test
    void numberSpinnerStepsTypedAndEmptyValues() {
        Fx.run(() -> {
            // Starts at 1.5 with step 0.5: increment gives 2, shown without trailing zeros, and
            // the DOWN key steps back to 1.5.
            NumberSpinner spinner = new NumberSpinner(new BigDecimal("1.5"), new BigDecimal("0.5"));
            spinner.increment();
            assertEquals("2", spinner.getText());
            Searches.press(spinner.getNumberField(), KeyCode.DOWN);
            assertEquals(new BigDecimal("1.5"), spinner.getNumber());
            // Typed text is expected to count before stepping, so "7" plus 0.5 gives 7.5.
            spinner.setText("7");
            spinner.increment();
            assertEquals("7.5", spinner.getText());
            // NumberTextField.force cannot parse "abc", so it keeps 7.5 and rewrites the text from
            // it.
            spinner.setText("abc");
            spinner.getNumberField().force();
            assertEquals("7.5", spinner.getText());
            // Empty text stands for no number; increment from it is expected to give one step,
            // 0.5.
            spinner.setText("");
            spinner.increment();
            assertEquals(new BigDecimal("0.5"), spinner.getNumber());
        });
    }

    @Test
    void searchBoxShowsItsIconAndRunsTheClickHandler() {
        Fx.run(() -> {
            // The icon's image must load without error, and firing click() on its container must
            // run the handler, which records the field's text at that moment.
            SearchBox searchBox = new SearchBox(200, 24);
            List<String> clicks = new ArrayList<>();
            searchBox.setSearchClicked(event -> clicks.add(searchBox.getTextField().getText()));
            searchBox.getTextField().setText("BHP");
            Node icon = searchBox.lookup(".searchImageContainer");
            assertFalse(((ImageView) ((StackPane) icon).getChildren().get(0)).getImage().isError());
            Event.fireEvent(icon, click());
            assertEquals(List.of("BHP"), clicks);
        });
    }

    @Test
    void notificationsFlowPaneSizesItsScrollPaneToItsChildren() {
        // The scroll pane is made first because the notifications pane takes it in its constructor
        // and is then set as its content.
        ScrollPane scrollPane = Fx.call(ScrollPane::new);
        NotificationsFlowPane notifications = Fx.call(() -> {
            NotificationsFlowPane pane = new NotificationsFlowPane(scrollPane);
            scrollPane.setContent(pane);
            show(scrollPane);
            return pane;
        });
        // Before any notification the scroll pane is expected to be mouse-transparent with a
        // maximum height of 1.
        Fx.waitUntil(scrollPane::isMouseTransparent);
        Fx.run(() -> {
            assertEquals(1, scrollPane.getMaxHeight());
            for (int i = 0; i < 2; i++) {
                Region notification = new Region();
                notification.setPrefHeight(40);
                notifications.getChildren().add(notification);
            }
        });
        // Two 40-pixel notifications are expected to grow it to 96 and make it take mouse input;
        // clearing them must return it to 1 and mouse-transparent.
        Fx.waitUntil(() -> scrollPane.getMaxHeight() == 96);
        Fx.run(() -> {
            assertFalse(scrollPane.isMouseTransparent());
            notifications.getChildren().clear();
        });
        Fx.waitUntil(() -> scrollPane.getMaxHeight() == 1 && scrollPane.isMouseTransparent());
    }

    @Test
    void acceleratorFiresItsEnabledButtonAndRefusesADuplicate() {
        Fx.run(() -> {
            List<String> fired = new ArrayList<>();
            Button button = new Button("Buy");
            button.setOnAction(event -> fired.add("Buy"));
            show(button);
            KeyCombination ctrlB = new KeyCodeCombination(KeyCode.B, KeyCombination.CONTROL_DOWN);
            AcceleratorUtils.addAccelerator(button, ctrlB);
            // The KeyEvent flags are shift, control, alt and meta, so only control is down: a
            // Ctrl+B press.
            KeyEvent press = new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.B, false, true, false, false);
            Event.fireEvent(button, press);
            assertEquals(List.of("Buy"), fired);
            button.setDisable(true);
            // Once the button is disabled, the same press, fired as a fresh copy, must not run its
            // action.
            Event.fireEvent(button, press.copyFor(button, button));
            assertEquals(List.of("Buy"), fired);
            // The accelerator is stored on the button's scene, so adding the same combination
            // there again is refused with this message, and removing it from the button empties
            // the scene's accelerators.
            assertEquals("Scene already contains accelerator with key combination [Ctrl+B]",
                    assertThrows(IllegalArgumentException.class,
                            () -> AcceleratorUtils.addAccelerator(button.getScene(), ctrlB, () -> { })).getMessage());
            AcceleratorUtils.removeAccelerator(button, ctrlB);
            assertTrue(button.getScene().getAccelerators().isEmpty());
        });
    }

    @Test
    void backgroundColorTransitionFlashesAControlAndEndsAtTheFinishedColour() {
        Label label = Fx.call(() -> new Label("Price"));
        BackgroundColorTransition transition = Fx.call(() -> {
            show(label);
            // Flashes from red to white at five times normal speed so the test finishes quickly.
            BackgroundColorTransition flash = new BackgroundColorTransition(label, Color.RED, Color.WHITE);
            flash.setRate(5);
            flash.play();
            return flash;
        });
        // The first condition needs a visible fill with full red and the second a stopped
        // transition; the final fill must then be exactly white.
        Fx.waitUntil(() -> label.getBackground() != null
                && ((Color) label.getBackground().getFills().get(0).getFill()).getRed() == 1.0
                && ((Color) label.getBackground().getFills().get(0).getFill()).getOpacity() > 0);
        Fx.waitUntil(() -> transition.getStatus() == javafx.animation.Animation.Status.STOPPED);
        Fx.run(() -> assertEquals(Color.WHITE, label.getBackground().getFills().get(0).getFill()));
    }

    @Test
    void fxHelpersRunLaterOnSkinFocusAndStyleClasses() {
        Fx.start();
        List<Boolean> ranOnFxThread = new ArrayList<>();
        // The first task throws, yet the second must still run, and on the JavaFX application
        // thread, so a failing task does not stop later ones.
        RunLater.runLater(() -> {
            throw new IllegalStateException("logged, not thrown");
        });
        RunLater.runLater(() -> ranOnFxThread.add(Platform.isFxApplicationThread()));
        Fx.waitUntil(() -> !ranOnFxThread.isEmpty());
        assertEquals(List.of(true), ranOnFxThread);

        TextField field = Fx.call(() -> new TextField("12.50"));
        List<Object> skins = new ArrayList<>();
        Fx.run(() -> {
            // The skin callback must not run before the field has a skin, and must run once with
            // that skin as soon as show() gives it one.
            SkinUtil.onSkinReady(field, skins::add);
            assertTrue(skins.isEmpty());
            show(field);
            assertEquals(List.of(field.getSkin()), skins);
            FocusUtil.requestFocusAndSelectAll(field);
        });
        Fx.waitUntil(() -> "12.50".equals(field.getSelectedText()));

        Fx.run(() -> {
            // With "a" listed twice, removeStyleClass must drop both copies and report true;
            // removing several present names reports true, and removing an absent name reports
            // false.
            field.getStyleClass().setAll("a", "b", "a", "c");
            assertTrue(StyleClassUtils.removeStyleClass(field, "a"));
            assertEquals(List.of("b", "c"), field.getStyleClass());
            assertTrue(StyleClassUtils.removeAllStyleClasses(field, "b", "c"));
            assertFalse(StyleClassUtils.removeStyleClass(field, "b"));
        });
    }

    @Test
    void listenerHelpersRemoveAndWeakCollectionsRefuseStrongListeners() {
        SimpleStringProperty price = new SimpleStringProperty("1");
        List<String> seen = new ArrayList<>();
        RemoveHandler handler = ListenerUtils.addListener(price, (observable, oldValue, newValue) -> seen.add(newValue));
        price.set("2");
        // After the handle is removed the listener must not see "3", so only "2" is recorded.
        handler.remove();
        price.set("3");
        assertEquals(List.of("2"), seen);

        ObservableListWeakWrapper<String> list = WeakFXCollections.observableArrayList();
        // Plain lambda listeners are refused with IllegalArgumentException, while the weak
        // wrappers below are accepted.
        assertThrows(IllegalArgumentException.class, () -> list.addListener((ListChangeListener<String>) c -> { }));
        // The lambdas are held in locals because each weak wrapper references them only weakly;
        // without a strong reference they could be collected before the change fires.
        ListChangeListener<String> listListener = c -> seen.add("list");
        list.addListener(new WeakListChangeListener<>(listListener));
        list.add("x");
        ObservableSetWeakWrapper<String> set = WeakFXCollections.observableHashSet();
        assertThrows(IllegalArgumentException.class, () -> set.addListener((SetChangeListener<String>) c -> { }));
        SetChangeListener<String> setListener = c -> seen.add("set");
        set.addListener(new WeakSetChangeListener<>(setListener));
        set.add("x");
        ObservableMapWeakWrapper<String, String> map = WeakFXCollections.observableHashMap();
        assertThrows(IllegalArgumentException.class, () -> map.addListener((MapChangeListener<String, String>) c -> { }));
        MapChangeListener<String, String> mapListener = c -> seen.add("map");
        map.addListener(new WeakMapChangeListener<>(mapListener));
        map.put("x", "y");
        // Each collection's single change is seen once, in the order made, after the earlier "2".
        assertEquals(List.of("2", "list", "set", "map"), seen);

        SimpleObjectPropertyAlwaysFireNull<String> selection = new SimpleObjectPropertyAlwaysFireNull<>();
        List<String> invalidations = new ArrayList<>();
        selection.addListener(observable -> invalidations.add(String.valueOf(selection.get())));
        // Setting null twice must invalidate twice; a plain SimpleObjectProperty would invalidate
        // on neither call, since the value stays null.
        selection.set(null);
        selection.set(null);
        assertEquals(List.of("null", "null"), invalidations);
    }
}
