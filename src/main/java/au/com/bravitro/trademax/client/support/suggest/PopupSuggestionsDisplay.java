/*
 * A popup that shows suggestions under an anchor node. The constructor puts an initially empty
 * VBox into the popup's scene root. setNothingFound swaps the list view and a "No matches found"
 * label at the top of that box, and setMoreAvailable appends a hint label below. setMatches
 * installs the list and sizes it later on the FX thread. show places the popup relative to the
 * anchor and keeps it within the screen horizontally. hide empties the list, so
 * getHighlightedSuggestion then returns null.
 */
package au.com.bravitro.trademax.client.support.suggest;

import com.sun.javafx.util.Utils;

import java.lang.reflect.Field;

import au.com.bravitro.trademax.client.support.suggest.SuggestBox.DenormalizedSuggestion;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skin;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.PopupWindow;
import javafx.stage.Screen;

@SuppressWarnings("restriction")
public class PopupSuggestionsDisplay extends PopupControl implements SuggestionsDisplay {

    /**
     * Height of one row, used to compute the list's preferred height.
     */
    private static final int CELL_HEIGHT = 24;

    /**
     * Extra height reserved when a horizontal scroll bar is expected.
     */
    private static final int SCROLL_BAR_WIDTH = 14;

    static final double DEFAULT_LIST_VIEW_WIDTH = 450d;

    /**
     * Shifts the popup left by the same amount as CATEGORY_LABEL_WIDTH.
     */
    static final double DEFAULT_OFFSET_TO_ANCHOR_X = -120d;

    static final double DEFAULT_OFFSET_TO_ANCHOR_Y = 0d;

    private final CategorySearchResultListView listView;

    private final Label nothingFoundLabel;

    private final Label moreAvailableLabel;

    private final VBox container;

    /**
     * The list grows up to this many rows; beyond that it keeps this height.
     */
    private int visibleSuggestions = 15;

    private double offsetToAnchorX = DEFAULT_OFFSET_TO_ANCHOR_X;

    private double offsetToAnchorY = DEFAULT_OFFSET_TO_ANCHOR_Y;

    private double preferredListViewWidth = DEFAULT_LIST_VIEW_WIDTH;

    public PopupSuggestionsDisplay() {

        getStyleClass().add("popupSuggestionDisplay");

        listView = new CategorySearchResultListView();
        listView.setFocusTraversable(true);
        listView.setPrefWidth(preferredListViewWidth);

        nothingFoundLabel = new Label("No matches found");
        nothingFoundLabel.getStyleClass().add("nothingfound-label");
        nothingFoundLabel.setPrefWidth(preferredListViewWidth);

        moreAvailableLabel = new Label("More matches found. Please refine your search.");
        moreAvailableLabel.getStyleClass().add("morematches-label");
        moreAvailableLabel.setPrefWidth(preferredListViewWidth);

        container = new VBox();
        container.getStyleClass().add("suggestBox-popup");
        // The list view is not added here; it enters the container on the first
        // setNothingFound(false).
        final Parent rootNode = getScene().getRoot();
        if (rootNode instanceof Pane) {
            ((Pane) rootNode).getChildren().add(container);
        }

        // Without autoFix, JavaFX does not move the window onto the screen; show clamps x itself,
        // and y is not adjusted.
        setAutoFix(false);
    }

    @Override
    public void show(final Node anchor) {
        // Reapplied so a width set through setPreferredListViewWidth takes effect on the next
        // show.
        listView.setPrefWidth(preferredListViewWidth);
        final Point2D point = Utils.pointRelativeTo(anchor, this.prefWidth(-1), this.prefHeight(-1), HPos.LEFT,
                VPos.BOTTOM, 0d, 0d, true);
        // The screen is matched by x alone; if no screen contains the point, x is used without
        // clamping.
        final Screen currentScreen = Screen.getScreens().stream().filter(s -> s.getBounds().getMinX() <= point.getX()
                && s.getBounds().getMaxX() >= point.getX()).findFirst().orElse(null);
        double x = point.getX() + offsetToAnchorX;
        if (currentScreen != null) {
            x = Math.max(currentScreen.getBounds().getMinX(), x);
            // With a screen spanning 0 to 1920 and a point at x 1600, x becomes 1480; 1480 + 450
            // exceeds 1920, so x becomes 1920 - 450 - 8 = 1462.
            if ((x + preferredListViewWidth) > currentScreen.getBounds().getMaxX()) {
                x = currentScreen.getBounds().getMaxX() - preferredListViewWidth - 8;
            }
        }
        super.show(anchor, (int) x, (int) point.getY() + offsetToAnchorY);
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the selection as well, so getHighlightedSuggestion returns null while the popup
        // is hidden.
        clear();
        try {
            // Sets PopupWindow's private ownerNode property to null by reflection, so the popup
            // drops its reference to the anchor. Any failure only prints a stack trace, and the
            // popup is already hidden by then.
            final Field ownerNodeField = PopupWindow.class.getDeclaredField("ownerNode");
            ownerNodeField.setAccessible(true);
            @SuppressWarnings("unchecked")
            final ReadOnlyObjectWrapper<Node> ownerNode = (ReadOnlyObjectWrapper<Node>) ownerNodeField.get(this);
            ownerNode.setValue(null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSelectionNodeFocus() {
        listView.requestFocus();
    }

    @Override
    public void setMatches(final ObservableList<DenormalizedSuggestion> suggestions) {
        // The list view uses the caller's list directly, so later changes to it show without
        // another call.
        listView.itemsProperty().set(suggestions);
        suggestions.addListener((InvalidationListener) observable -> onSuggestionsChanged());
        onSuggestionsChanged();
    }

    private void onSuggestionsChanged() {
        // Forces cells and their labels to be created and styled so that the later lookup finds
        // them.
        listView.layout();
        listView.applyCss();
        /* measure the rendered suggestion labels later on the FX thread to size the list */
        Platform.runLater(() -> {
            // For 3 items, 15 visible rows and a widest label of 350, the width is 470, which
            // exceeds 450 - 14 = 436, so the height is 3 * 24 + 14 = 86. An empty list still gets
            // one row, 24.
            final double maxWidth = CategorySearchResultListView.CATEGORY_LABEL_WIDTH
                    + listView.lookupAll(".suggestion").stream()
                            .map(o -> o.getLayoutBounds().getWidth())
                            .reduce(0d, Math::max);

            final int suggestionsCount = Math.max(1, Math.min(visibleSuggestions, listView.getItems().size()));
            listView.setPrefHeight(suggestionsCount * CELL_HEIGHT
                    + ((maxWidth > preferredListViewWidth - SCROLL_BAR_WIDTH) ? SCROLL_BAR_WIDTH : 0));
        });
        // Preselecting the top row makes it the highlighted suggestion until the user moves the
        // selection.
        if (listView.getItems().size() > 0) {
            listView.getSelectionModel().selectFirst();
        }
    }

    @Override
    public void setMoreAvailable(final boolean moreAvailable) {
        if (moreAvailable) {
            // JavaFX rejects adding the same node to a children list twice.
            if (!container.getChildren().contains(moreAvailableLabel)) {
                moreAvailableLabel.setPrefWidth(preferredListViewWidth);
                container.getChildren().add(moreAvailableLabel);
            }
        } else {
            container.getChildren().remove(moreAvailableLabel);
        }
    }

    @Override
    public void setNothingFound(final boolean nothingFound) {
        if (nothingFound) {
            if (!container.getChildren().contains(nothingFoundLabel)) {
                nothingFoundLabel.setPrefWidth(preferredListViewWidth);
                // Index 0 keeps this label above moreAvailableLabel; the list is removed, so only
                // one of the two is shown.
                container.getChildren().add(0, nothingFoundLabel);
                container.getChildren().remove(listView);
            }
        } else {
            container.getChildren().remove(nothingFoundLabel);
            if (!container.getChildren().contains(listView)) {
                // Puts the list view back at the top.
                container.getChildren().add(0, listView);
            }
        }
        container.requestLayout();
    }

    @Override
    public void addSuggestionSelectedEventHandler(final EventHandler<SuggestionSelectedEvent> eventHandler) {
        listView.addEventHandler(SuggestionSelectedEvent.TYPE, eventHandler);
    }

    @Override
    public Suggestion<?> getHighlightedSuggestion() {
        final ObservableList<Integer> selectedIndices = listView.getSelectionModel().getSelectedIndices();
        if (selectedIndices.size() > 0) {
            return listView.getItems().get(selectedIndices.get(0)).getSuggestion();
        } else {
            return null;
        }
    }

    public int getVisibleSuggestions() {
        return visibleSuggestions;
    }

    @Override
    public void setVisibleSuggestions(final int visibleSuggestions) {
        // Used at the next onSuggestionsChanged; the current height is not changed.
        this.visibleSuggestions = visibleSuggestions;
    }

    public void setOffsetToAnchorX(final double offsetToAnchorX) {
        this.offsetToAnchorX = offsetToAnchorX;
    }

    public void setOffsetToAnchorY(final double offsetToAnchorY) {
        this.offsetToAnchorY = offsetToAnchorY;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PopupSuggestionsDisplaySkin();
    }

    @Override
    public void clear() {
        listView.getSelectionModel().clearSelection();
        // Replaces the items instead of clearing them, so the list passed to setMatches keeps its
        // contents.
        listView.itemsProperty().set(FXCollections.emptyObservableList());
    }

    /**
     * Read at the next show or when a label is next added; nothing is resized now.
     */
    public void setPreferredListViewWidth(final double preferredListViewWidth) {
        this.preferredListViewWidth = preferredListViewWidth;
    }
}
