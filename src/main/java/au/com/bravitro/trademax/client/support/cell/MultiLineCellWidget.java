/*
 * Stacks two labels vertically for use inside a cell, one tagged with the top-line style class and
 * one with bottom-line, and lets callers set each label's text and change its style classes. The
 * Builder can add an extra class for each line and set the alignment, and its build() goes to the
 * private constructor. The public constructors add no extra classes.
 */
package au.com.bravitro.trademax.client.support.cell;

import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class MultiLineCellWidget extends VBox {
  private final Label firstLineLabel;
  private final Label secondLineLabel;

  public MultiLineCellWidget() {
    // Defaults to top-right alignment.
    this(Pos.TOP_RIGHT);
  }

  public MultiLineCellWidget(Pos pos) {
    this(pos, null, null);
  }

  private MultiLineCellWidget(Pos alignment,
                              String firstLineStyle, String secondLineStyle) {
    // A null alignment, which the Builder passes when pos was never set, leaves the VBox default
    // in place.
    if (alignment != null) {
      setAlignment(alignment);
    }

    firstLineLabel = new Label();
    firstLineLabel.getStyleClass().add("top-line");
    if (firstLineStyle != null) {
      firstLineLabel.getStyleClass().add(firstLineStyle);
    }

    // The order of adding sets the order on screen: the first line sits above the second.
    getChildren().add(firstLineLabel);

    secondLineLabel = new Label();
    secondLineLabel.getStyleClass().add("bottom-line");
    if (secondLineStyle != null) {
      secondLineLabel.getStyleClass().add(secondLineStyle);
    }

    getChildren().add(secondLineLabel);
  }

  public void setFirstLineText(String firstLineText) {
    firstLineLabel.setText(firstLineText);
  }

  /**
   * Returns the label's live style class list, so changes made through it apply to the label at
   * once.
   */
  public ObservableList<String> getFirstLineStyleClass() {
    return firstLineLabel.getStyleClass();
  }

  public void setSecondLineText(String secondLineText) {
    secondLineLabel.setText(secondLineText);
  }

  public ObservableList<String> getSecondLineStyleClass() {
    return secondLineLabel.getStyleClass();
  }

  /**
   * The fields start as null, and the constructor skips any value that is still null.
   */
  public static class Builder {
    Pos pos = null;
    String firstLineClass = null,
        secondLineClass = null;

    public Builder pos(Pos pos) {
      this.pos = pos;
      return this;
    }

    public Builder firstLineClass(String firstLineClass) {
      this.firstLineClass = firstLineClass;
      return this;
    }

    public Builder secondLineClass(String secondLineClass) {
      this.secondLineClass = secondLineClass;
      return this;
    }

    public MultiLineCellWidget build() {
      return new MultiLineCellWidget(pos, firstLineClass, secondLineClass);
    }
  }

  public static Builder builder() {
    return new Builder();
  }
}
