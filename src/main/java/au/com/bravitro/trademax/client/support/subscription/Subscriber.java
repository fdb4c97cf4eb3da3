/*
 * Callback that receives the key and the Disposable value delivered for a subscription.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

public interface Subscriber<K, T extends Disposable> {
    void subscribed(K key, T disposable);
}
