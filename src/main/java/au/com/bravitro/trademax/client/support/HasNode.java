package au.com.bravitro.trademax.client.support;

import javafx.scene.Node;

/**
 * Interface for objects that provide access to a Node
 */
public interface HasNode {
  /**
   * Lets callers reach an object's JavaFX node without knowing its concrete type.
   */
  Node getNode();
}
