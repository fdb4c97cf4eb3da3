/*
 * call and run queue the work with Platform.runLater and block the caller for up to 30 seconds,
 * returning its result or rethrowing its failure; waitUntil polls through call. The caller must
 * not be the FX thread itself, since the queued work cannot run while that thread waits.
 */
package au.com.bravitro.trademax.client.support;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once and runs test code on the FX thread.
 */
public final class Fx {
    /**
     * Read and set only inside the synchronized start, so Platform.startup runs at most once.
     */
    private static boolean started;

    private Fx() {
    }

    public static synchronized void start() {
        if (!started) {
            Platform.startup(() -> {
            });
            // Keeps the toolkit alive after a test closes its last window, so later tests can
            // still use the FX thread.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    public static <T> T call(Callable<T> block) {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(block.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Failed assertions and other unchecked throwables pass through unchanged; only
            // checked exceptions are wrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public interface Block {
        void run() throws Exception;
    }

    public static void run(Block block) {
        call(() -> {
            block.run();
            return null;
        });
    }

    /** Waits, off the FX thread, until the condition holds on the FX thread. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked on the FX thread every 20 ms, and the test fails only after a
        // false check past the 10 second deadline.
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
