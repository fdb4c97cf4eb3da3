package au.com.bravitro.trademax.client.support.annimation;

import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.scene.Node;

/**
 * Transition that plays a timeline for a node: each step of the transition moves the timeline to the same fraction
 * of its duration.
 */
public class TimelineTransition extends Transition {
    protected static final Interpolator WEB_EASE = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);

    private final Timeline timeline;

    public TimelineTransition(Node node, Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    protected void interpolate(double fraction) {
        // Each step seeks the timeline to the same fraction of its length and stops it, so it
        // never runs on its own. Example: fraction 0.5 of a 2 s timeline plays from 1 s.
        timeline.playFrom(timeline.getTotalDuration().multiply(fraction));
        timeline.stop();
    }
}
