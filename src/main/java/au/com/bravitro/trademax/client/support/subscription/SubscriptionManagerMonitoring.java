/*
 * An empty class with no fields or methods.
 */
package au.com.bravitro.trademax.client.support.subscription;

public class SubscriptionManagerMonitoring {
}
