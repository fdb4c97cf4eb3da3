/*
 * Replaces the background of a control's skin node with one or more solid fills. The fills have no
 * corner rounding, and the public methods give them no insets. Both public methods build JavaFX
 * BackgroundFill objects and pass them to one private routine, which requires the skin to exist
 * and its node to be a Region.
 */
package au.com.bravitro.trademax.client.support;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Skin;
import javafx.scene.control.Skinnable;
import javafx.scene.layout.Background;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;

public final class BackgroundFill {

  private BackgroundFill() {
  }

  /**
   * Set background colour of node to specified colour
   * 
   * @param fill colour to set background to
   * @param node to set background colour of
   */
  public static void setBackgroundColor(final Paint fill,
                                        final Skinnable node) {
    setBackgroundColor(fill, Insets.EMPTY,
                       node);
  }

  /**
   * Wraps the single fill in a one-element list so the single-paint and array paths share
   * setBackgroundFills.
   */
  private static void setBackgroundColor(final Paint fill,
                                         final Insets insets,
                                         final Skinnable node) {
    setBackgroundFills(Arrays.asList(createBackgroundFill(fill,
                                                          CornerRadii.EMPTY, insets)),
                       node);
  }

  /**
   * Set background colour of node to specified colours
   * 
   * @param fills to set background to
   * @param node to set background colour of
   */
  public static void setBackgroundColor(final Paint[] fills,
                                        final Skinnable node) {
    // Fills keep array order, and JavaFX paints a Background's fills first to last, so later
    // paints are drawn over earlier ones. An empty array yields a Background with no fills.
    final List<javafx.scene.layout.BackgroundFill> backgroundFills = new LinkedList<>();
    for (final Paint f : fills) {
      backgroundFills.add(createBackgroundFill(f, CornerRadii.EMPTY, Insets.EMPTY));
    }
    setBackgroundFills(backgroundFills,
                       node);
  }

  private static void setBackgroundFills(final List<javafx.scene.layout.BackgroundFill> fills,
                                         final Skinnable node) {
    final Skin<?> skin = node.getSkin();
    // A null skin, as on a control not yet skinned, throws here instead of being skipped. So does
    // a skin whose node is not a Region.
    if (skin != null && skin.getNode() instanceof Region) {
      ((Region) skin.getNode()).setBackground(new Background(fills.toArray(new javafx.scene.layout.BackgroundFill[fills.size()])));
    } else {
      throw new IllegalArgumentException("Skin is not a Region");
    }
  }

  private static javafx.scene.layout.BackgroundFill createBackgroundFill(final Paint fill,
                                                                         final CornerRadii radii,
                                                                         final Insets insets) {
    return new javafx.scene.layout.BackgroundFill(fill, radii, insets);
  }

}
