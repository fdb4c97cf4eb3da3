package au.com.bravitro.trademax.client.support.multivalue;

/**
 * Keys decide duplicates. A new item's key must not be null, because equals is called on it.
 */
public interface KeyProvider<T> {

    /**
     * Provides the key for the underlying object T. This key can be used with .equals for equality
     * @param value The object to extract a key from
     * @return a key to be used for .equals comparison
     */
    Object getKey(T value);

}
