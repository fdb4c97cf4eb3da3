/*
 * Declares one no-argument dispose operation for implementers to define.
 */
package au.com.bravitro.trademax.client.support;

public interface Disposable {
  void dispose();
}
