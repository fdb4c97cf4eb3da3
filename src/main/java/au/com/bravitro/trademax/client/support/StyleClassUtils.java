package au.com.bravitro.trademax.client.support;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * CSS style class utilities.
 *
 * Style classes are assigned per node instance (not per node type) so when a node needs to change styles
 * it needs to remove a previous style before applying the new one.  This requires knowing what styles
 * are assigned to that node which in turn means maintaining a new map of what has been applied to what.
 * Instead of maintaining this map it is easier to not care what style is applied to a node currently and
 * just remove all known styles of a given type and then add the new one to be sure only one style of
 * a given type is applied.
 */
public class StyleClassUtils {
    private StyleClassUtils() {
    }

    /**
     * Add a style class to the list of styles.
     * <p/>
     * Equivalent to <code>styleClass.add(toAdd);</code>.
     *
     * @param styleClass The styles.
     * @param toAdd      The styles to add.
     * @return true If the styles were updated.
     */
    public static boolean addStyleClass(ObservableList<String> styleClass, String toAdd) {
        // Duplicates are not checked, so adding the same class twice stores it twice.
        // removeStyleClass removes every copy.
        return styleClass.add(toAdd);
    }

    /**
     * Remove the all styles of the given name.
     *
     * @param styleClass The styles.
     * @param toRemove   The styles to remove.
     * @return true if a matching style was found.
     */
    public static boolean removeStyleClass(ObservableList<String> styleClass, String toRemove) {
        boolean anyRemoved = false;
        boolean removed;
        // ObservableList.remove(Object) drops only the first match, so the loop repeats until no
        // copy of the class is left.
        do {
            removed = styleClass.remove(toRemove);
            if (removed) {
                anyRemoved = true;
            }
        } while (removed);
        return anyRemoved;
    }

    /**
     * Remove the all styles of the given name.
     *
     * @param styleClass The styles.
     * @param toRemove   The styles to remove.
     * @return true if a matching style was found.
     */
    public static boolean removeAllStyleClasses(ObservableList<String> styleClass, String... toRemove) {
        // An empty varargs array gives an empty set, removes nothing and returns false.
        Set<String> toRemoveSet = new HashSet<>(Arrays.asList(toRemove));
        boolean anyRemoved = false;
        boolean removed;
        // removeAll already removes every matching entry including duplicates, so the second pass
        // finds nothing and ends the loop.
        do {
            removed = styleClass.removeAll(toRemoveSet);
            if (removed) {
                anyRemoved = true;
            }
        } while (removed);
        return anyRemoved;
    }

    /**
     * Add a style class to the list of styles.
     * <p/>
     * Equivalent to <code>node.getStyleClass().add(toAdd);</code>.
     *
     * @param node  The node.
     * @param toAdd The styles to add.
     * @return true If the styles were updated.
     */
    public static boolean addStyleClass(Node node, String toAdd) {
        return addStyleClass(node.getStyleClass(), toAdd);
    }

    /**
     * Remove the all styles of the given name.
     *
     * @param node     The node.
     * @param toRemove The styles to remove.
     * @return true if a matching style was found.
     */
    public static boolean removeStyleClass(Node node, String toRemove) {
        return removeStyleClass(node.getStyleClass(), toRemove);
    }

    /**
     * Remove the all styles of the given name.
     *
     * @param node     The node.
     * @param toRemove The styles to remove.
     * @return true if a matching style was found.
     */
    public static boolean removeAllStyleClasses(Node node, String... toRemove) {
        return removeAllStyleClasses(node.getStyleClass(), toRemove);
    }
}
