package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A subscription manager that aggregates several other subscription managers
 * into a 'compound' result of type T.
 *
 * To use this class, you declare the various 'Children' that you wish to
 * aggregate. Children types must be distinct. This is done primarily to keep
 * concerns separate. For example: <code> protected static enum Children implements Child
 * { PRICE, SYMBOL_DATA }  </code>
 *
 * Each child is then registered with its subscription manager through
 * registerSubscriptionManager, optionally with a function converting the key.
 *
 * @param <K> key type, same across all aggregated subscription managers
 * @param <T> result type, after aggregation
 */
public abstract class SubscriptionManagerAggregating<K, T extends Disposable> extends SubscriptionManagerImpl<K, T> {

    /**
     * Role interface used as a way to ensure type safety among child subscription managers.
     */
    public static interface Child {
    }

    /**
     * Each key holds one handle per registered child, added by doSubscribeAsync and released
     * together by doUnsubscribeAsync.
     */
    private final Multimap<K, SubscriptionHandle> handles = ArrayListMultimap.create();
    final Map<Child, SubscriptionManager<?, Disposable>> subscriptionManagers = new HashMap<Child, SubscriptionManager<?, Disposable>>();
    final Map<Child, Function<K, ?>> keyConverters = new HashMap<Child, Function<K, ?>>();

    public SubscriptionManagerAggregating(DelayedUnsubscribeManager delayedUnsubscribeManager) {
        super(delayedUnsubscribeManager);
    }

    @Override
    public void doSubscribeAsync(final K key) {
        // The results map belongs to this one subscribe cycle. The compound result is built only
        // after every registered child has delivered its value. A child reporting twice overwrites
        // its own entry and does not count twice. With no children registered, no callback ever
        // runs, so subscribed is never reached for the key.
        final Map<Child, Disposable> results = new HashMap<Child, Disposable>(subscriptionManagers.size());
        for (Map.Entry<Child, SubscriptionManager<?, Disposable>> entry : subscriptionManagers.entrySet()) {
            final Child child = entry.getKey();
            SubscriptionManager<Object, Disposable> manager = (SubscriptionManager<Object, Disposable>)subscriptionManagers.get(child);
            // Both registerSubscriptionManager variants store a converter with the manager, so
            // each registered child has an entry here.
            Object converted = keyConverters.get(child).apply(key);
            // A child already subscribed may call back before subscribe returns. In that case the
            // result can be built before this loop finishes.
            handles.put(key, manager.subscribe(converted, new Subscriber<Object, Disposable>() {
                @Override
                public void subscribed(Object k, Disposable disposable) {
                    results.put(child, disposable);
                    // The result is built when the map size equals the number of children
                    // registered at callback time.
                    if (results.size() == subscriptionManagers.size()) {
                        buildAndNotify(key, results);
                    }
                }
            }));
        }
    }

    /**
     * Registers a child that uses the aggregate key unchanged, through an identity converter.
     */
    protected void registerSubscriptionManager(Child child, SubscriptionManager<K, ? extends Disposable> subscriptionManager) {
        this.subscriptionManagers.put(child, (SubscriptionManager) subscriptionManager);
        this.keyConverters.put(child, new Function<K, Object>() {
            @Nullable
            @Override
            public Object apply(@Nullable K input) {
                return input;
            }
        });
    }

    /**
     * Registers a child whose key type differs. The function maps each aggregate key to that
     * child's key.
     */
    protected <K2> void registerSubscriptionManager(Child child, SubscriptionManager<K2, ? extends Disposable> subscriptionManager, Function<K, K2> function) {
        this.subscriptionManagers.put(child, (SubscriptionManager) subscriptionManager);
        this.keyConverters.put(child, function);
    }

    private void buildAndNotify(K key, Map<Child, Disposable> results) {
        subscribed(key, buildResult(results));
    }

    /**
     * Receives one Disposable per registered child, keyed by its Child constant.
     */
    public abstract T buildResult(Map<Child, Disposable> results);

    @Override
    public void doUnsubscribeAsync(K key) {
        // The multimap returns a live view, so clearing it below also removes the key's handles
        // from the multimap.
        Collection<SubscriptionHandle> subscriptionHandles = handles.get(key);
        for (SubscriptionHandle subscriptionHandle : subscriptionHandles) {
            subscriptionHandle.unsubscribe();
        }
        subscriptionHandles.clear();
        // Completes the unsubscribe synchronously, which disposes the compound result built
        // earlier.
        unsubscribed(key);
    }

}
