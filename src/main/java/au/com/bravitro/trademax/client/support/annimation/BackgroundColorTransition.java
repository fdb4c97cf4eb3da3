/*
 * Flashes a Skinnable node's single-colour background by animating only its alpha, then sets a
 * final colour when the transition finishes. A private WritableDoubleValue holds the RGB of the
 * flash colour, and each value the timeline writes becomes a fresh background of that colour at
 * that alpha. The node must be Skinnable, or the casts throw ClassCastException.
 */
package au.com.bravitro.trademax.client.support.annimation;

import au.com.bravitro.trademax.client.support.BackgroundFill;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.WritableDoubleValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Skinnable;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

/**
 * Helper class to animate the background color of a single colored background (see
 * {@link au.com.bravitro.trademax.client.support.BackgroundFill})
 */
public class BackgroundColorTransition extends TimelineTransition {
    /**
     * Special implementation of the interpolation operations for color
     */
    private static class AlphaProperty implements WritableDoubleValue {
        private final Skinnable node;
        private final int[] rgb;

        private AlphaProperty(final Skinnable node, final Color color) {
            this.node = node;
            // Channels are scaled to 0–255 by truncation, so a red of 0.5 gives 127.5, which
            // becomes 127.
            this.rgb = new int[]{
                    (int) (color.getRed() * 255),
                    (int) (color.getGreen() * 255),
                    (int) (color.getBlue() * 255)
            };
        }

        /**
         * Reading is unsupported, so get() also throws; only set and setValue are usable.
         */
        public Number getValue() {
            throw new UnsupportedOperationException();
        }

        public void setValue(final Number value) {
            // Every write replaces the whole background with one paint, discarding any other fills
            // the node had.
            BackgroundFill.setBackgroundColor(interpolate(value.doubleValue()), node);
        }

        private Paint[] interpolate(double alpha) {
            if (rgb == null) {
                return null;
            }

            return new Paint[] {Color.rgb(rgb[0], rgb[1], rgb[2], alpha)};
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AlphaProperty that = (AlphaProperty) o;

            // Equality and hash depend only on the node, so two properties for the same node
            // compare equal whatever their colours.
            return node.equals(that.node);
        }

        @Override
        public int hashCode() {
            return node.hashCode();
        }

        @Override
        public double get() {
            return getValue().doubleValue();
        }

        @Override
        public void set(double value) {
            setValue(value);
        }
    }

    public BackgroundColorTransition(final Node node, Color color, final Color finishedColor) {
        super(node, createTimeline(node, color));
        // Five seconds is set as the cycle duration, and the run starts after a 0.2 second delay.
        setCycleDuration(Duration.seconds(5));
        setDelay(Duration.seconds(0.2));
        setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // This runs only on normal completion, leaving the node on finishedColor instead
                // of the faded, fully transparent flash colour.
                BackgroundFill.setBackgroundColor(finishedColor, (Skinnable) node);
            }
        });
    }

    private static Timeline createTimeline(Node node, final Color color) {
        final AlphaProperty property = new AlphaProperty((Skinnable) node, color);
        // Alpha rises from 0 to 1 in the first 20 ms, then fades back to 0 by 1000 ms; at about
        // 510 ms it is near 0.5, depending on the easing.
        return new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(property, 0, WEB_EASE)),
                        new KeyFrame(Duration.millis(20), new KeyValue(property, 1, WEB_EASE)),
                        new KeyFrame(Duration.millis(1000), new KeyValue(property, 0, WEB_EASE)));
    }
}
