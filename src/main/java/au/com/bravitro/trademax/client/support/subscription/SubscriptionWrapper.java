package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

/**
 * Convenience wrapper to hold onto a subscription. This is a best practice to
 * avoid leaking subscriptions.
 */
public class SubscriptionWrapper<K, T extends Disposable> {
	private final SubscriptionManager<K, T> subscriptionManager;
	/**
	 * Holds at most one live handle. It is null when nothing is subscribed.
	 */
	private SubscriptionHandle subscriptionHandle;
	
	public SubscriptionWrapper(SubscriptionManager<K, T> subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}
	
	public void subscribe(K key, Subscriber<K, T> subscriber) {
		//unsubscribe in case they are re-using the wrapper, this is a good thing
		//so they don't accidentally leak the subscription for some reason!
		unsubscribe();
		SubscriptionHandle subscriptionHandle = subscriptionManager.subscribe(key, subscriber);
		// Non-null here only if a callback run inside subscribe re-entered this wrapper. The
		// handle from this call is then released, keeping the one already stored.
		if (this.subscriptionHandle == null) {
			this.subscriptionHandle = subscriptionHandle;
		} else {
			subscriptionHandle.unsubscribe();
		}
	}
	
	/**
	 * Repeated calls are no-ops because the handle is cleared after release.
	 */
	public void unsubscribe() {
		if (subscriptionHandle != null) {
			subscriptionHandle.unsubscribe();
			subscriptionHandle = null;
		}
	}

}
