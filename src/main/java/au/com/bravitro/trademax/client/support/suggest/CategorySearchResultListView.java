/*
 * A list view that shows denormalized suggestions in two columns, with a right-aligned category
 * label beside each suggestion text. The category name appears only on the first row of its group.
 * Clicking a filled row fires a SuggestionSelectedEvent carrying that row's suggestion. Moving the
 * mouse over a row selects it, so hovering and keyboard navigation move the same single selection.
 */
package au.com.bravitro.trademax.client.support.suggest;

import au.com.bravitro.trademax.client.support.suggest.SuggestBox.DenormalizedSuggestion;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class CategorySearchResultListView extends ListView<DenormalizedSuggestion> {

    /**
     * Shared with PopupSuggestionsDisplay, which adds this width to the widest suggestion label
     * when deciding whether a horizontal scroll bar needs room.
     */
    public static final double CATEGORY_LABEL_WIDTH = 120d;

    private static class SuggestionWithCategoryCell extends ListCell<DenormalizedSuggestion> {

        private final Label categoryLabel;

        private final Label suggestionTextLabel;

        private SuggestionWithCategoryCell() {
            categoryLabel = new Label();
            categoryLabel.getStyleClass().add("category");
            categoryLabel.setPrefWidth(CATEGORY_LABEL_WIDTH);
            // This 24 matches CELL_HEIGHT in PopupSuggestionsDisplay, which multiplies it by the
            // row count to size the list.
            categoryLabel.setPrefHeight(24);
            categoryLabel.setAlignment(Pos.CENTER_RIGHT);

            suggestionTextLabel = new Label();
            suggestionTextLabel.getStyleClass().add("suggestion");
            suggestionTextLabel.setPrefHeight(24);

            final HBox box = new HBox();
            box.getChildren().setAll(categoryLabel, suggestionTextLabel);

            // The graphic is built once per cell, and updateItem only changes label texts, so
            // reused cells keep their nodes.
            setGraphic(box);
        }

        @Override
        protected void updateItem(final DenormalizedSuggestion item, final boolean empty) {
            super.updateItem(item, empty);

            if (!empty && item != null) {
                // For three suggestions in one category, the first row shows the category and the
                // next two show an empty label, so the group reads as one block.
                categoryLabel.setText(item.isFirst() ? item.getCategory() : "");
                suggestionTextLabel.setText(item.getSuggestionText());
            } else {
                // Cells are reused for other rows, so without clearing, an empty cell would keep
                // the text of an earlier item.
                categoryLabel.setText("");
                suggestionTextLabel.setText("");
            }
        }
    }

    public CategorySearchResultListView() {
        getStyleClass().add("categoryListView");
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        setCellFactory(new Callback<ListView<DenormalizedSuggestion>, ListCell<DenormalizedSuggestion>>() {
            @Override
            public ListCell<DenormalizedSuggestion> call(final ListView<DenormalizedSuggestion> listView) {
                final ListCell<DenormalizedSuggestion> cell = new SuggestionWithCategoryCell();

                cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(final MouseEvent mouseEvent) {
                        // Empty cells below the last item have no entry in the items list to look
                        // up.
                        if (cell.isEmpty()) {
                            return;
                        }
                        // The event is fired on this list view, so handlers registered with
                        // addEventHandler for SuggestionSelectedEvent.TYPE receive it.
                        final DenormalizedSuggestion selectedResult = listView.getItems().get(cell.getIndex());
                        fireEvent(new SuggestionSelectedEvent(selectedResult.getSuggestion()));
                    }
                });
                cell.setOnMouseMoved(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(final MouseEvent mouseEvent) {
                        // Hovering changes the selection, so the popup's highlighted suggestion
                        // follows the mouse.
                        listView.getSelectionModel().select(cell.getIndex());
                    }
                });
                return cell;
            }
        });

    }
}
