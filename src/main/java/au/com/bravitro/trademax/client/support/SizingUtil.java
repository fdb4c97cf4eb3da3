/*
 * Pins a region to one width and height: it sets the preferred size, and sets min and max to
 * negative infinity, the value JavaFX reads as "use the preferred size".
 */
package au.com.bravitro.trademax.client.support;

import javafx.scene.layout.Region;

public class SizingUtil {
    private SizingUtil() {
    }

    public static void setFixedWidthHeight(Region region, double w, double h) {
        region.setPrefWidth(w);
        region.setMinWidth(Double.NEGATIVE_INFINITY);
        region.setMaxWidth(Double.NEGATIVE_INFINITY);
        region.setPrefHeight(h);
        region.setMinHeight(Double.NEGATIVE_INFINITY);
        region.setMaxHeight(Double.NEGATIVE_INFINITY);
    }
}
