/*
 * Runs a callback with a control's skin as soon as one exists: at once if a skin is already set,
 * otherwise on the first change to a non-null skin.
 */
package au.com.bravitro.trademax.client.support;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Skin;
import javafx.scene.control.Skinnable;

public class SkinUtil {
    public static void onSkinReady(final Skinnable skinnable, final SkinReadyCallback callback) {
        if (skinnable.getSkin() != null) {
            callback.onSkinReady(skinnable.getSkin());
            return;
        }

        ChangeListener<Skin<?>> changeListener = new ChangeListener<Skin<?>>() {
            public void changed(ObservableValue<? extends Skin<?>> observableValue, Skin<?> skin, Skin<?> newSkin) {
                if (newSkin != null) {
                    callback.onSkinReady(newSkin);
                    // The listener removes itself after the first non-null skin, so the callback
                    // runs only once; changes to null are passed over.
                    skinnable.skinProperty().removeListener(this);
                }
            }
        };

        skinnable.skinProperty().addListener(changeListener);
    }

    public interface SkinReadyCallback {
        void onSkinReady(Skin skin);
    }
}
