/*
 * Converts an observable string with EnumUtil.getNameAsCamelCase and recomputes whenever the
 * source changes. A null source gives an empty string and is never passed to the converter.
 */
package au.com.bravitro.trademax.client.support.bind;

import com.dionglobal.trademax.common.util.EnumUtil;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class CamelCaseBinding extends StringBinding {
	private final ObservableValue<String> stringProperty;

	public CamelCaseBinding(ObservableValue<String> stringProperty) {
		super();
		this.stringProperty = stringProperty;
		bind(stringProperty);
	}

	@Override
	protected String computeValue() {
		if (stringProperty.getValue()!=null) {
			return EnumUtil.getNameAsCamelCase(stringProperty.getValue());
		} else {
			return "";
		}
	}
	
	
}
