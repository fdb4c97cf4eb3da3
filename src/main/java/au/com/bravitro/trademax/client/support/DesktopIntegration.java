/*
 * Opens URLs in a browser, opens files with their default application, and reveals files in the
 * system file manager. browse and open try java.awt.Desktop first and otherwise run a platform
 * command, while show always runs a command. IOExceptions are logged and shown through the shared
 * MessageBox instead of being thrown.
 */
package au.com.bravitro.trademax.client.support;

import com.google.inject.Inject;
import com.sun.javafx.PlatformUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DesktopIntegration {

  private static final Logger log = Logger.getLogger(DesktopIntegration.class.getName());

  private final MessageBox messageBox;

  @Inject
  public DesktopIntegration(final MessageBox messageBox) {
    this.messageBox = messageBox;
  }

  /**
   * Open specified URL in browser
   *
   * @param url to open in browser
   */
  public void browse(final String url) {
    try {
      // Without AWT desktop support the fallback depends on the OS: Windows runs the rundll32 URL
      // handler, while Mac and Unix run "open" with the URL.
      if (Desktop.isDesktopSupported()) {
        Desktop.getDesktop().browse(new URI(url));
      } else {

        final Runtime rt = Runtime.getRuntime();
        if (PlatformUtil.isWindows()) {
          rt.exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
        } else if (PlatformUtil.isMac() || PlatformUtil.isUnix()) {
          rt.exec(new String[] {"open", url});
        } else {
          // This exception is not caught below, so unlike IO and URI errors it reaches the caller.
          throw new UnsupportedOperationException("Unsupported operating system for browser integration");
        }
      }
    } catch (final IOException e) {
      log.log(Level.SEVERE,
              "Error opening URL " + url,
              e);
      messageBox.showThrowable("Error",
                               "Error opening file",
                               e);
    } catch (final URISyntaxException e) {
      log.log(Level.SEVERE,
              "Invalid URL " + url,
              e);
      messageBox.showThrowable("Error",
                               "Error opening file",
                               e);
    }
  }

  /**
   * Open specified file
   *
   * @param file to open
   */
  public void open(final File file) {
    try {
      // When Desktop is unsupported and the OS is neither Mac nor Unix, the method does nothing
      // and shows no message.
      if (Desktop.isDesktopSupported()) {
        Desktop.getDesktop().open(file);
      } else if (PlatformUtil.isMac() || PlatformUtil.isUnix()) {
        Runtime.getRuntime().exec(new String[] {"open", file.getAbsolutePath()});
      }
    } catch (final IOException e) {
      log.log(Level.SEVERE,
              "Error opening file " + file.getAbsolutePath(),
              e);
      messageBox.showThrowable("Error",
                               "Error opening file",
                               e);
    }
  }

  /**
   * Open folder containing the specified file or directory
   *
   * @param file to open parent folder of
   */
  public void show(final File file) {
    try {
      // A directory is opened itself. For a file, "-R" is passed so the macOS "open" command
      // reveals it in its folder. Windows opens the path in Explorer, and other systems do
      // nothing.
      if (PlatformUtil.isMac() || PlatformUtil.isUnix()) {
        if (file.isDirectory()) {
          Runtime.getRuntime().exec(new String[] {"open", file.getAbsolutePath()});
        } else {
          Runtime.getRuntime().exec(new String[] {"open", "-R", file.getAbsolutePath()});
        }
      } else if (PlatformUtil.isWindows()) {
        Runtime.getRuntime().exec(new String[] {"explorer", file.getAbsolutePath()});
      }
    } catch (final IOException e) {
      log.log(Level.SEVERE,
              "Error showing file " + file.getAbsolutePath(),
              e);
      messageBox.showThrowable("Error",
                               "Error showing file",
                               e);
    }
  }

}
