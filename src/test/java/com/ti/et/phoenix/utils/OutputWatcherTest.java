/*
 * Opens the OutputWatcher window and ticks the first check box in its button pane. It checks that
 * a printed line and a logged record both appear in its text pane, the record with a tab-indented
 * "from" line naming its logger. Closing the window must put the original System.out and
 * System.err back.
 */
package com.ti.et.phoenix.utils;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OutputWatcherTest {

  @Test
  void showsOutputAndLogsThenRestoresStreams() throws Exception {
    // Kept so that after closing, the streams can be compared by identity, not by content.
    PrintStream out = System.out;
    PrintStream err = System.err;
    SwingUtilities.invokeAndWait(OutputWatcher::showInstance);
    OutputWatcher watcher = OutputWatcher.getInstance();
    Container buttonPane = (Container) watcher.getContentPane().getComponent(1);
    // Ticked before anything is printed, because both lines below are expected to be captured.
    SwingUtilities.invokeAndWait(((JCheckBox) buttonPane.getComponent(0))::doClick);

    System.out.println("printed line");
    Logger.getLogger(OutputWatcherTest.class.getName()).warning("logged record");

    JScrollPane scroll = (JScrollPane) watcher.getContentPane().getComponent(0);
    String[] text = new String[1];
    // The one-element array lets the lambda pass the text back from the event thread.
    SwingUtilities.invokeAndWait(() -> text[0] = ((JTextPane) scroll.getViewport().getView()).getText());
    assertTrue(text[0].contains("printed line"), text[0]);
    assertTrue(text[0].contains("logged record"), text[0]);
    assertTrue(text[0].contains("\tfrom " + OutputWatcherTest.class.getName()), text[0]);

    // Dispatching WINDOW_CLOSING runs the window's close handling at once on the event thread, so
    // the streams can be checked right after.
    SwingUtilities.invokeAndWait(() -> watcher.dispatchEvent(new WindowEvent(watcher, WindowEvent.WINDOW_CLOSING)));
    assertSame(out, System.out);
    assertSame(err, System.err);
  }
}
