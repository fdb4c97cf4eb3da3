/*
 * Queues work through a replaceable Executor; the default one posts each Runnable to the JavaFX
 * thread with Platform.runLater.
 */
package au.com.bravitro.trademax.client.support;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.annotation.Nonnull;

public class RunLater {

    static final Logger logger = Logger.getLogger(RunLater.class.getName());

    private static Executor executor = new Executor() {
        public void execute(@Nonnull final Runnable command) {
            Platform.runLater(new Runnable() {
                public void run() {
                    // An Exception from the task is logged and goes no further; Errors are not
                    // caught.
                    try {
                        command.run();
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Uncaught exception in RunLater", e);
                    }
                }
            });
        }
    };

    public static void runLater(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void setExecutor(Executor executor) {
        // Replaces the executor used by every later runLater call.
        RunLater.executor = executor;
    }
}
