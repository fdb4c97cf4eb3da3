/*
 * Source of subscriptions keyed by K: subscribe registers a Subscriber for a key and returns the
 * handle that later ends it.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

public interface SubscriptionManager<K, T extends Disposable> {
    SubscriptionHandle subscribe(K key, Subscriber<K,T> subscriber);
}
