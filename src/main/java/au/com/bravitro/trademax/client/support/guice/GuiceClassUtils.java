/*
 * Cuts a class name at the first "$$EnhancerByGuice$$" marker and keeps only the text before it,
 * so "com.x.Foo$$EnhancerByGuice$$ab12" becomes "com.x.Foo".
 */
package au.com.bravitro.trademax.client.support.guice;

public class GuiceClassUtils {
	private static final String GUICE_STRING = "$$EnhancerByGuice$$";

	private static String removeGuiceString(String source) {
		// Names without the marker are returned as they are.
		if (source.contains(GUICE_STRING)) {
			int index = source.indexOf(GUICE_STRING);
			return source.substring(0, index);
		} else {
			return source;
		}
	}

	public static String getName(Class<?> targetClass) {
		return removeGuiceString(targetClass.getName());
	}

	public static String getSimpleName(Class<?> targetClass) {
		return removeGuiceString(targetClass.getSimpleName());
	}
}
