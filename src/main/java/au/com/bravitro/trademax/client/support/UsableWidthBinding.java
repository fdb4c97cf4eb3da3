/*
 * Computes a control's width minus the width of its vertical scroll bar when that bar is shown.
 * The outer binding depends on the control's width and on an inner binding. The inner binding
 * finds the scroll bar through the current skin and rebinds to the bar's visible and width
 * properties whenever the skin changes.
 */
package au.com.bravitro.trademax.client.support;

import com.sun.javafx.scene.control.VirtualScrollBar;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.value.ObservableDoubleValue;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * Special binding to return the usable width of a {@link Control} i.e. the width of the control minus the width of the vertical scroll bar if shown.
 */
public class UsableWidthBinding extends DoubleBinding {
    private final Control control;
    private final ObservableDoubleValue scrollWidth;

    public UsableWidthBinding(Control control) {
        this.control = control;
        scrollWidth = new ScrollWidthBinding();
        bind(control.widthProperty(), scrollWidth);
    }

    protected double computeValue() {
        // Example: a width of 300 with a visible bar 14.6 wide gives 300 - 15 = 285, because the
        // inner binding rounds the bar width up.
        return control.widthProperty().get() - scrollWidth.get();
    }

    private class ScrollWidthBinding extends DoubleBinding {
        private BooleanProperty vbarVisible;
        private ReadOnlyDoubleProperty vbarWidth;
        private Skin<?> oldSkin;

        private ScrollWidthBinding() {
            // At first this depends only on the skin; the bar's properties are added once a bar is
            // found.
            bind(control.skinProperty());
        }

        @Override
        protected double computeValue() {
            Skin<?> currentSkin = control.getSkin();

            // The cached bar properties are reused only while the skin is the one they were found
            // under.
            if (vbarVisible != null && vbarWidth != null && oldSkin == currentSkin) {
                return vbarVisible.get() ? Math.ceil(vbarWidth.get()) : 0;
            } else {
                oldSkin = currentSkin;

                VirtualScrollBar vbar = VirtualFlowUtil.getVerticalScrollBar(control);

                if (vbar != null) {
                    if (vbarVisible != null) {
                        // Unbinds the previous bar's properties before binding the new ones, so a
                        // replaced bar no longer invalidates this binding.
                        unbind(vbarVisible, vbarWidth);
                    }
                    vbarVisible = vbar.visibleProperty();
                    vbarWidth = vbar.widthProperty();
                    bind(vbarVisible, vbarWidth);
                    return vbarVisible.get() ? Math.ceil(vbarWidth.get()) : 0;
                }

                // When no bar is found, any bar properties still bound are unbound and the bar
                // width counts as 0.
                if (vbarVisible != null) {
                    unbind(vbarVisible);
                    vbarVisible = null;
                }

                if (vbarWidth != null) {
                    unbind(vbarWidth);
                    vbarWidth = null;
                }

                return 0;
            }
        }
    }
}
