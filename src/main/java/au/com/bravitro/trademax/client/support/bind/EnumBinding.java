/*
 * Shows an observable enum constant through EnumUtil.getNameAsCamelCase and recomputes when the
 * source changes; a null constant gives an empty string.
 */
package au.com.bravitro.trademax.client.support.bind;

import com.dionglobal.trademax.common.util.EnumUtil;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class EnumBinding<E extends Enum<E>> extends StringBinding {
	private final ObservableValue<E> enumProperty;

	public EnumBinding(ObservableValue<E> enumProperty) {
		super();
		this.enumProperty = enumProperty;
		bind(enumProperty);
	}

	@Override
	protected String computeValue() {
		if (enumProperty.getValue()!=null) {
			return EnumUtil.getNameAsCamelCase(enumProperty.getValue());
		} else {
			return "";
		}
	}
	
	
}
