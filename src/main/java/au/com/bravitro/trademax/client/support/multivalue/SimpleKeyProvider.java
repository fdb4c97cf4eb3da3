/*
 * One shared stateless instance serves every type parameter, since getKey returns the value itself
 * and holds no type-specific state.
 */
package au.com.bravitro.trademax.client.support.multivalue;

/**
 * Just uses the instance to satisfy .equals.
 *
 */
public class SimpleKeyProvider<T> implements KeyProvider<T> {

    private static final SimpleKeyProvider INSTANCE = new SimpleKeyProvider();

    @SuppressWarnings("unchecked")
    public static <T> KeyProvider<T> get() {
        return (KeyProvider<T>) INSTANCE;
    }

    @Override
    public Object getKey(T value) {
        return value;
    }
}
