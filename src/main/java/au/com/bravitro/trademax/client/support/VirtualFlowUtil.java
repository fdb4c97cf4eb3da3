/*
 * Reaches the scroll bars inside a virtualised control's skin by reflection, reading the skin's
 * private flow and then that flow's private vertical or horizontal bar. A found bar is cached in
 * the control's properties map along with the skin it came from. The cache is used only while the
 * control still has that same skin instance, so a skin swap forces a fresh lookup. getUsableWidth
 * builds on the vertical lookup to subtract the space the bar takes.
 */
package au.com.bravitro.trademax.client.support;

import com.sun.javafx.scene.control.VirtualScrollBar;

import java.lang.reflect.Field;

import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.VirtualContainerBase;
import javafx.scene.control.skin.VirtualFlow;

public final class VirtualFlowUtil {
    /**
     * Resolved once in the static block; if any of the three field names is absent, class loading
     * fails with ExceptionInInitializerError rather than each call failing.
     */
    private static final Field flowField;
    private static final Field vbarField;
    private static final Field hbarField;

    static {
        try {
            flowField = VirtualContainerBase.class.getDeclaredField("flow");
            flowField.setAccessible(true);

            vbarField = VirtualFlow.class.getDeclaredField("vbar");
            vbarField.setAccessible(true);
            hbarField = VirtualFlow.class.getDeclaredField("hbar");
            hbarField.setAccessible(true);
        } catch (NoSuchFieldException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private VirtualFlowUtil() {
    }

    /**
     * Return the vertical {@link VirtualScrollBar}
     */
    public static VirtualScrollBar getVerticalScrollBar(Control control) {
        // The cached bar counts only when the stored skin is the identical instance now installed,
        // compared with ==, not equals.
        if (control.getProperties().containsKey("VirtualFlowUtil.VerticalScrollBar")
                && control.getProperties().get("VirtualFlowUtil.VerticalScrollBarSkin") == control.getSkin()) {
            return (VirtualScrollBar) control.getProperties().get("VirtualFlowUtil.VerticalScrollBar");
        }

        try {
            Skin<?> skin = control.getSkin();
            // A null skin also fails this check, so a control that has not been skinned yet
            // returns null.
            if (!(skin instanceof VirtualContainerBase)) {
                return null;
            }

            VirtualFlow flow = (VirtualFlow) flowField.get(skin);
            VirtualScrollBar virtualScrollBar = (VirtualScrollBar) vbarField.get(flow);
            // A null bar is not cached, so later calls repeat the reflective lookup until a bar
            // exists.
            if (virtualScrollBar != null) {
                control.getProperties().put("VirtualFlowUtil.VerticalScrollBar", virtualScrollBar);
                control.getProperties().put("VirtualFlowUtil.VerticalScrollBarSkin", skin);
            }
            return virtualScrollBar;
        } catch (Exception exception) {
            // Any reflective or cast failure is reported as null, the same as "no bar", so callers
            // must handle null.
            return null;
        }
    }

    /**
     * Return the horizontal {@link VirtualScrollBar}
     */
    public static VirtualScrollBar getHorizontalScrollBar(Control control) {
        if (control.getProperties().containsKey("VirtualFlowUtil.HorizontalScrollBar")
                && control.getProperties().get("VirtualFlowUtil.HorizontalScrollBarSkin") == control.getSkin()) {
            return (VirtualScrollBar) control.getProperties().get("VirtualFlowUtil.HorizontalScrollBar");
        }

        try {
            Skin<?> skin = control.getSkin();
            if (!(skin instanceof VirtualContainerBase)) {
                return null;
            }

            VirtualFlow flow = (VirtualFlow) flowField.get(skin);
            VirtualScrollBar virtualScrollBar = (VirtualScrollBar) hbarField.get(flow);
            if (virtualScrollBar != null) {
                control.getProperties().put("VirtualFlowUtil.HorizontalScrollBar", virtualScrollBar);
                control.getProperties().put("VirtualFlowUtil.HorizontalScrollBarSkin", skin);
            }
            return virtualScrollBar;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Return usable width of the {@link Control} taking into account any space that may be taken by the
     * scroll bar
     */
    public static double getUsableWidth(Control control) {
        double width = control.getWidth();
        VirtualScrollBar vbar = getVerticalScrollBar(control);
        if (vbar != null && vbar.isVisible()) {
            // The width is rounded up so fractional bar widths never overstate the space; with a
            // control 300 wide and a visible bar 14.4 wide, ceil gives 15 and the result is 285.
            width -= Math.ceil(vbar.getWidth());
        }
        return width;
    }
}
