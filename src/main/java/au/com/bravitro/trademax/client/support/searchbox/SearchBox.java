/*
 * Search input with a clickable magnifier icon laid over its right edge inside an AnchorPane. The
 * constructor narrows the text field so the icon fits, centres a square icon container vertically,
 * and toggles hover and pressed style classes on that container from mouse events.
 * setSearchClicked attaches the caller's click action to the same container, and getTextField
 * exposes the input for reading text or adding listeners.
 */
package au.com.bravitro.trademax.client.support.searchbox;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class SearchBox extends AnchorPane {

    public final static double IMAGE_WIDTH = 18;
    public final static double IMAGE_INSET = 3;

    private final TextField textField;
    private final StackPane imageViewContainer;
    
    public SearchBox(double width, double height) {
        getStyleClass().add("searchBox");
        textField = new TextField();
        textField.getStyleClass().add("searchTextField");
        // Leaves room for the icon plus its right inset: a box 200 wide gives 200 - 18 - 3 = 179
        // for text. Min, pref and max are all set so the layout can neither stretch nor shrink it.
        double textWidth = width - IMAGE_WIDTH - IMAGE_INSET;
        textField.setMaxWidth(textWidth);
        textField.setPrefWidth(textWidth);
        textField.setMinWidth(textWidth);

        Rectangle rect = new Rectangle();
        rect.setX(0);
        rect.setY(0);
        rect.setWidth(width);
        rect.setHeight(height);
        rect.setStrokeWidth(1);
        rect.setFill(Color.WHITE);
        rect.setStroke(Color.BLACK);
        
        ImageView imageView = new ImageView();
        imageView.setImage(new Image("images/search-light.png"));
        imageViewContainer = new StackPane();
        // The container is fixed to an IMAGE_WIDTH square, and the vertical centring below depends
        // on that height.
        imageViewContainer.setMaxWidth(IMAGE_WIDTH);
        imageViewContainer.setMinWidth(IMAGE_WIDTH);
        imageViewContainer.setPrefWidth(IMAGE_WIDTH);
        imageViewContainer.setMaxHeight(IMAGE_WIDTH);
        imageViewContainer.setMinHeight(IMAGE_WIDTH);
        imageViewContainer.setPrefHeight(IMAGE_WIDTH);
        imageViewContainer.getStyleClass().add("searchImageContainer");
        imageViewContainer.getChildren().add(imageView);

        // Style classes mirror pointer state so the stylesheet can restyle the icon; each add is
        // paired with a remove on the opposite event.
        imageViewContainer.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                imageViewContainer.getStyleClass().add("searchImageContainerHover");
            }
        });

        imageViewContainer.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                imageViewContainer.getStyleClass().remove("searchImageContainerHover");
            }
        });

        imageViewContainer.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                imageViewContainer.getStyleClass().add("searchImageContainerPressed");
            }
        });

        imageViewContainer.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                imageViewContainer.getStyleClass().remove("searchImageContainerPressed");
            }
        });

        // Pins the icon 3 pixels from the right edge. The text field gets no anchors, so it stays
        // at the top left.
        AnchorPane.setRightAnchor(imageViewContainer, IMAGE_INSET);
        // Centres the icon vertically, rounded to whole pixels: a height of 25 gives (25 - 18) / 2
        // = 3.5, which rounds to 4.
        AnchorPane.setTopAnchor(imageViewContainer, (double) Math.round((height-IMAGE_WIDTH)/2));


        getChildren().add(textField);

        // Added after the text field, so the icon is drawn on top of it and is picked first by
        // mouse events over the overlap.
        getChildren().add(imageViewContainer);

    }

    public TextField getTextField() {
        return textField;
    }

    public void setSearchClicked(EventHandler<MouseEvent> eventHandler) {
        // Handlers are added, not replaced: calling this twice makes both run on every click.
        imageViewContainer.addEventHandler(MouseEvent.MOUSE_CLICKED, eventHandler);
    }
}
