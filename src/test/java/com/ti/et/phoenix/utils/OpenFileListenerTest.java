/*
 * Starts the program, which listens on the openFilePort that ProgramStart chose. It sends lines as
 * another launch would, and checks which of them become tabs in the document workspace delegate.
 * "-n" opens a blank document and a .txt file opens nothing. Of a two-line message only the path
 * on the second line is used. With encodedFilenames true, the path is read as hex. Tabs add up
 * across sends, so the order of the sends matters.
 */
package com.ti.et.phoenix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.nspirews.NspireApplication;
import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.app.ProgramStart;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenFileListenerTest {

  @TempDir
  Path dir;

  @Test
  void opensBlankAndNamedDocumentsOnly() throws Exception {
    int port = ProgramStart.start(dir);
    NspireApplication nspire = (NspireApplication) Application.getINSTANCE().getAppDelegateManager().getDelegate("nspire");

    send(port, "-n");
    assertEquals(1, nspire.getTabCount());
    assertEquals("Untitled 1", nspire.getTitleAt(0));

    // A text file adds no tab: the count is still 2 after the next document opens.
    send(port, "notes.txt");
    send(port, "ignored first line\n/docs/Lesson.TNS");
    assertEquals(2, nspire.getTabCount());
    assertEquals("Lesson.TNS", nspire.getTitleAt(1));
    assertTrue(nspire.isShowing());

    // Set after start; it takes effect for the next message.
    System.setProperty("encodedFilenames", "true");
    StringBuilder hex = new StringBuilder();
    for (char c : "/docs/old.tcd".toCharArray()) {
      // Four hex digits per character, the form decodeHexFilenameString reads.
      hex.append(String.format("%04x", (int) c));
    }
    send(port, hex.toString());
    assertEquals(3, nspire.getTabCount());
    assertEquals("old.tcd", nspire.getTitleAt(2));
  }

  /** Sends the text, waits until the listener has closed the connection, then for the event thread. */
  private static void send(int port, String text) throws Exception {
    // The listener may not accept connections yet right after start, so connecting is tried up to
    // 51 times, 100 ms apart, before the ConnectException is rethrown.
    for (int attempt = 0; ; attempt++) {
      try (Socket socket = new Socket("localhost", port)) {
        OutputStream out = socket.getOutputStream();
        out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        // Shutting down output marks the end of the message; reading until -1 then waits until the
        // listener has closed its side.
        socket.shutdownOutput();
        InputStream in = socket.getInputStream();
        while (in.read() != -1) {
          // until the client thread is done
        }
        break;
      } catch (ConnectException e) {
        if (attempt == 50) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    // The empty task lets the tab changes the listener queued on the event thread run before the
    // asserts.
    SwingUtilities.invokeAndWait(() -> { });
  }
}
