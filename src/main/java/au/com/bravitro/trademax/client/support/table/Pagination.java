/*
 * Lays out a right-aligned paging bar of first, previous, next and last buttons around a label for
 * the page description. The controls are exposed as public final fields, and this class wires no
 * actions or text, so callers attach handlers and set the label. Each button is a fixed 24 by 24
 * square whose icon is drawn from 2-pixel round-capped lines tinted through CSS.
 */
package au.com.bravitro.trademax.client.support.table;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;

public class Pagination extends HBox {

    /**
     * Points each line's stroke at the -fx-text-fill value resolved by the surrounding styles, so
     * the icons follow the text colour of the theme.
     */
    private static final String STROKE_STYLE = "-fx-stroke: -fx-text-fill";

    /**
     * Public so callers can set actions, enable or disable buttons, and update the description;
     * children order matches field order.
     */
    public final Button firstPageButton;

    public final Button previousPageButton;

    public final Label pageDescription;

    public final Button nextPageButton;

    public final Button lastPageButton;

    public Pagination() {
        setAlignment(Pos.CENTER_RIGHT);
        setSpacing(4);
        setPadding(new Insets(0, 4, 0, 4));

        firstPageButton = makePagingButton(makeGotoStartIcon());
        previousPageButton = makePagingButton(makeGotoPrevIcon());
        pageDescription = new Label();
        nextPageButton = makePagingButton(makeGotoNextIcon());
        lastPageButton = makePagingButton(makeGotoEndIcon());

        getChildren().addAll(firstPageButton, previousPageButton, pageDescription, nextPageButton, lastPageButton);
    }

    /**
     * Pinning min and max to the preferred size keeps every button at exactly 24 by 24 however the
     * HBox shrinks or grows. They are kept out of focus traversal and tagged "paging-button" for
     * styling.
     */
    private static Button makePagingButton(Node graphic) {
        Button button = new Button();
        button.setMinWidth(Control.USE_PREF_SIZE);
        button.setMinHeight(Control.USE_PREF_SIZE);
        button.setMaxWidth(Control.USE_PREF_SIZE);
        button.setMaxHeight(Control.USE_PREF_SIZE);
        button.setPrefHeight(24);
        button.setPrefWidth(24);
        button.setFocusTraversable(false);
        button.getStyleClass().add("paging-button");
        button.setGraphic(graphic);
        return button;
    }

    /**
     * A vertical bar at x 0 plus a chevron from (10,0) to (4,5) to (10,10), pointing left toward
     * the bar.
     */
    private static Node makeGotoStartIcon() {
        Group g = new Group();
        Line vLine = new Line(0, 0, 0, 10);
        vLine.setStrokeWidth(2);
        vLine.setStrokeLineCap(StrokeLineCap.ROUND);
        vLine.setStyle(STROKE_STYLE);
        Line arr1 = new Line(10, 0, 4 ,5);
        arr1.setStrokeWidth(2);
        arr1.setStrokeLineCap(StrokeLineCap.ROUND);
        arr1.setStyle(STROKE_STYLE);
        Line arr2 = new Line(4, 5, 10 ,10);
        arr2.setStrokeWidth(2);
        arr2.setStrokeLineCap(StrokeLineCap.ROUND);
        arr2.setStyle(STROKE_STYLE);
        g.getChildren().addAll(vLine, arr1, arr2);
        return g;
    }

    /**
     * The same left-pointing chevron as the start icon, without the bar, so the group is narrower.
     */
    private static Node makeGotoPrevIcon() {
        Group g = new Group();
        Line arr1 = new Line(10, 0, 4 ,5);
        arr1.setStrokeWidth(2);
        arr1.setStrokeLineCap(StrokeLineCap.ROUND);
        arr1.setStyle(STROKE_STYLE);
        Line arr2 = new Line(4, 5, 10 ,10);
        arr2.setStrokeWidth(2);
        arr2.setStrokeLineCap(StrokeLineCap.ROUND);
        arr2.setStyle(STROKE_STYLE);
        g.getChildren().addAll(arr1, arr2);
        return g;
    }

    /**
     * Mirror of the previous icon: a chevron from (2,0) to (8,5) to (2,10), pointing right.
     */
    private static Node makeGotoNextIcon() {
        Group g = new Group();
        Line arr1 = new Line(2, 0, 8 ,5);
        arr1.setStrokeWidth(2);
        arr1.setStrokeLineCap(StrokeLineCap.ROUND);
        arr1.setStyle(STROKE_STYLE);
        Line arr2 = new Line(8, 5, 2 ,10);
        arr2.setStrokeWidth(2);
        arr2.setStrokeLineCap(StrokeLineCap.ROUND);
        arr2.setStyle(STROKE_STYLE);
        g.getChildren().addAll(arr1, arr2);
        return g;
    }

    /**
     * The right-pointing chevron with a vertical bar at x 12, leaving a 4-pixel gap after the
     * chevron tip at x 8.
     */
    private static Node makeGotoEndIcon() {
        Group g = new Group();
        Line vLine = new Line(12, 0, 12, 10);
        vLine.setStrokeWidth(2);
        vLine.setStrokeLineCap(StrokeLineCap.ROUND);
        vLine.setStyle(STROKE_STYLE);
        Line arr1 = new Line(2, 0, 8, 5);
        arr1.setStrokeWidth(2);
        arr1.setStrokeLineCap(StrokeLineCap.ROUND);
        arr1.setStyle(STROKE_STYLE);
        Line arr2 = new Line(8, 5, 2, 10);
        arr2.setStrokeWidth(2);
        arr2.setStrokeLineCap(StrokeLineCap.ROUND);
        arr2.setStyle(STROKE_STYLE);
        g.getChildren().addAll(vLine, arr1, arr2);
        return g;
    }

}
