package au.com.bravitro.trademax.client.support.bind;

import com.google.common.base.Strings;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableStringValue;

/**
 * Creates a boolean binding that is true while the observed string is null or empty
 */
public class StringIsNullOrEmptyBinding extends BooleanBinding {
    private final ObservableStringValue stringObservable;

    public StringIsNullOrEmptyBinding(ObservableStringValue stringObservable) {
        this.stringObservable = stringObservable;
        bind(this.stringObservable);
    }

    @Override
    public void dispose() {
        unbind(stringObservable);
        super.dispose();
    }

    @Override
    protected boolean computeValue() {
        // True for both null and "", so an unset value and a cleared one give the same result.
        return Strings.isNullOrEmpty(stringObservable.getValue());
    }
}
