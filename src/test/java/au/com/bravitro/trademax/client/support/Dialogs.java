package au.com.bravitro.trademax.client.support;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Finds the dialogs a test opened and answers the native save dialog with xdotool (from Debian's package).
 */
public final class Dialogs {
    private Dialogs() {
    }

    /** The showing stage with this title, or null; call on the FX thread. */
    public static Stage stage(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && title.equals(((Stage) window).getTitle()) && window.isShowing()) {
                return (Stage) window;
            }
        }
        return null;
    }

    /** Types the file's path into the save dialog with this title once it shows, and confirms it. */
    public static Thread answerSaveDialog(String title, File file) {
        Thread thread = new Thread(() -> {
            try {
                String id = "";
                long end = System.currentTimeMillis() + 20_000;
                while (id.isEmpty() && System.currentTimeMillis() < end) {
                    Thread.sleep(200);
                    id = xdotool("search", "--onlyvisible", "--name", title).trim();
                }
                id = id.split("\\s+")[0];
                Thread.sleep(500);
                xdotool("windowfocus", "--sync", id);
                xdotool("type", "--delay", "20", file.getAbsolutePath());
                Thread.sleep(300);
                xdotool("key", "Return");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    static String xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor(10, TimeUnit.SECONDS);
        return out;
    }
}
