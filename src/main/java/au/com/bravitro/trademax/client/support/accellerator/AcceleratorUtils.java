package au.com.bravitro.trademax.client.support.accellerator;

import javafx.collections.ObservableMap;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;

/**
 * Utility class for dealing with scene accelerators
 */
public class AcceleratorUtils {
    private AcceleratorUtils() {
    }

    /**
     * Adds an accelerator that fires the given button if it is enabled
     *
     * @param button          the {@link Button}
     * @param keyCombination  the {@link KeyCombination} to use
     */
    public static void addAccelerator(final Button button, KeyCombination keyCombination) {
        // The scene is read when this is called, so the button must already be in a scene. The
        // disabled check runs on each key press, not at registration.
        addAccelerator(button.getScene(), keyCombination, new Runnable() {
            @Override
            public void run() {
                if (!button.isDisabled()) {
                    button.fire();
                }
            }
        });
    }

    /**
     * Adds an accelerator to the given scene
     *
     * @param scene           the {@link Scene}
     * @param keyCombination  the {@link KeyCombination} to use
     * @param runnable        the behaviour of the accelerator
     */
    public static void addAccelerator(Scene scene, KeyCombination keyCombination, Runnable runnable) {
        ObservableMap<KeyCombination, Runnable> accelerators = scene.getAccelerators();
        // Registering a combination that is already present throws instead of replacing the
        // earlier action.
        if (!accelerators.containsKey(keyCombination)) {
            accelerators.put(keyCombination, runnable);
        } else {
            throw new IllegalArgumentException(String.format(
                    "Scene already contains accelerator with key combination [%s]", keyCombination));
        }
    }

    /**
     * Removes an accelerator from the scene of the given button
     *
     * @param button          the {@link Button}
     * @param keyCombination  the {@link KeyCombination} to use
     */
    public static void removeAccelerator(final Button button, KeyCombination keyCombination) {
        removeAccelerator(button.getScene(), keyCombination);
    }

    /**
     * Removes an accelerator from the given scene
     *
     * @param scene           the {@link Scene}
     * @param keyCombination  the {@link KeyCombination} to use
     */
    public static void removeAccelerator(Scene scene, KeyCombination keyCombination) {
        ObservableMap<KeyCombination, Runnable> accelerators = scene.getAccelerators();
        // Whatever action is mapped to the combination is removed, whoever added it. A combination
        // that is absent is ignored.
        accelerators.remove(keyCombination);
    }
}
