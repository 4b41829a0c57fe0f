package com.ti.et.phoenix.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * This class is a custom frame for monitoring the flow of
 * the output, error, and the log stream.
 *
 */
public class OutputWatcher extends JFrame implements ActionListener {

  private static final long serialVersionUID = 4127891158548440579L;
  private static final Logger LOG = Logger.getLogger(OutputWatcher.class.getName());
  private static OutputWatcher outputWatcher;
  private SimpleFormatter simpleFormatter = new SimpleFormatter();
  private JTextPane textPane;
  private Document textPaneDoc;
  private Style outStyle, errStyle, logStyle, srcStyle;
  private boolean showSrc;
  private StreamCopier out, err;
  private JButton clearButton;
  private JComboBox levelComboBox;
  private JCheckBox showErrCheckBox, showOutCheckBox, showSrcCheckBox;

  /**
   * Constructor.
   */
  private OutputWatcher() {
    setTitle("Output/Error/Log Stream Watcher");
    // Closing is handled by the listener below, which must restore the original streams before the
    // frame goes away.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    final OutputHandler outputHandler = new OutputHandler();

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // The original streams held by the copiers are put back, then the log handler removed, so
        // nothing writes to a disposed frame; cleanInstance lets getInstance build a fresh frame
        // later.
        System.setOut(out.printStream);
        System.setErr(err.printStream);
        LogManager.getLogManager().getLogger("").removeHandler(outputHandler);
        dispose();
        cleanInstance();
      }
    });

    // create the JTextPane
    textPane = new JTextPane();
    textPaneDoc = textPane.getDocument();
    outStyle = textPane.getStyle("default");
    // The other styles inherit from the default one and override only the foreground colour.
    errStyle = textPane.addStyle("error", this.outStyle);
    logStyle = textPane.addStyle("log", this.outStyle);
    srcStyle = textPane.addStyle("src", this.outStyle);
    StyleConstants.setForeground(outStyle, Color.black);
    StyleConstants.setForeground(errStyle, Color.red);
    StyleConstants.setForeground(logStyle, Color.blue);
    StyleConstants.setForeground(srcStyle, new Color(0, 120, 0));

    // create out/err print streams
    out = new StreamCopier(System.out, this.outStyle);
    err = new StreamCopier(System.err, this.errStyle);

    // create the control bar with the log level combo box and check boxes
    JComponent buttonPane = Box.createHorizontalBox();
    buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    clearButton = new JButton("Clear");
    levelComboBox = new JComboBox(new Level[] {Level.ALL, Level.FINEST, Level.FINER, Level.FINE,
        Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE, Level.OFF});
    // The root logger may have no level of its own; a null selection then leaves the combo box
    // without a chosen item.
    levelComboBox.setSelectedItem(Logger.getLogger("").getLevel());
    levelComboBox.setMaximumSize(levelComboBox.getPreferredSize());
    levelComboBox.setForeground(Color.blue);
    levelComboBox.setMaximumRowCount(10);
    JLabel logLabel = new JLabel("Log: ");
    showErrCheckBox = new JCheckBox("Error", err.show);
    showOutCheckBox = new JCheckBox("Output", out.show);
    showSrcCheckBox = new JCheckBox("Message Source");
    showOutCheckBox.setForeground(Color.black);
    showErrCheckBox.setForeground(Color.red);
    logLabel.setForeground(Color.blue);
    showSrcCheckBox.setForeground(new Color(0, 120, 0));
    clearButton.addActionListener(this);
    levelComboBox.addActionListener(this);
    showSrcCheckBox.addActionListener(this);
    showErrCheckBox.addActionListener(this);
    showOutCheckBox.addActionListener(this);
    buttonPane.add(showSrcCheckBox);
    buttonPane.add(Box.createHorizontalStrut(20));
    buttonPane.add(logLabel);
    buttonPane.add(levelComboBox);
    buttonPane.add(Box.createHorizontalStrut(10));
    buttonPane.add(showErrCheckBox);
    buttonPane.add(showOutCheckBox);
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(clearButton);

    // add the components to the content pane
    getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
    getContentPane().add(buttonPane, BorderLayout.SOUTH);
    textPane.setPreferredSize(new Dimension(480, 450));
    pack();

    // reassign out/err to our StreamCopiers
    System.setOut(out);
    System.setErr(err);

    // register the new log handler
    LogManager.getLogManager().getLogger("").addHandler(outputHandler);
  }

  /**
   * Handle action events.
   * 
   * @param e event
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();

    if (src == clearButton) {
      textPane.setText("");

    } else if (src == levelComboBox) {
      // A null selection is skipped so the root logger level is never cleared from here.
      Level newLevel = (Level) ((JComboBox) e.getSource()).getSelectedItem();
      if (newLevel != null) {
        Logger.getLogger("").setLevel(newLevel);
      }

    } else if (src == showSrcCheckBox) {
      showSrc = ((JCheckBox) e.getSource()).isSelected();

    } else if (src == showErrCheckBox) {
      err.show = ((JCheckBox) e.getSource()).isSelected();

    } else if (src == showOutCheckBox) {
      out.show = ((JCheckBox) e.getSource()).isSelected();
    }
  }

  /**
   * The program's entry point.
   * 
   * @param args array of commandline args &nbsp;(ignored)
   */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, ex.getMessage(), ex);
    }

    // create an instance of OutputWatcher
    OutputWatcher watcher = new OutputWatcher();

    // show its GUI
    watcher.setVisible(true);
  }

  /**
   * Append the string to the text pane instead of replacing its text.
   * Also, scroll the text pane to the end.
   * 
   * @param s string to print
   * @param style style object to apply to the string
   */
  public void print(String s, Style style) {
    // Text from other threads is added on the event thread: a writer holding the AWT lock, such as
    // the toolkit thread logging, would otherwise wait for a painting that waits for that lock.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> print(s, style));
      return;
    }
    // The document is locked so appended text and the caret move stay together.
    synchronized (textPaneDoc) {
      try {
        textPaneDoc.insertString(textPaneDoc.getLength(), s, style);
      } catch (Exception e) {
        LOG.log(Level.WARNING, "print caused an exception while inserting string", e);
      }
      // The caret is moved to the end so the pane keeps scrolling to the newest text.
      textPane.setCaretPosition(textPaneDoc.getLength());
    }
  }

  /**
   * Append the log message to the text area of the JFrame.
   * 
   * @param lr log record
   */
  public void publish(LogRecord lr) {
    print(simpleFormatter.format(lr), logStyle);
    printSrc();
  }

  /**
   * If showSrc is true, then trace up to 3 levels from the code that
   * produced the message. Stack trace elements from the loggers, this watcher,
   * debug code, or library packages (ex: "java.", "org.") are skipped.
   * If more stack trace elements remain after that, then add the additional
   * message "...".
   */
  private void printSrc() {
    if (showSrc) {
      // A fresh exception is used only to capture the current call stack.
      Exception e = new Exception();
      String searchFor = "debug.";
      StackTraceElement[] list = e.getStackTrace();
      for (int i = 0, n = list.length; i < n; i++) {
        String stringText = list[i].toString();
        // Frames are matched by substring, so any frame whose text contains one of these, such as
        // a class in a package ending in "debug.", is skipped too.
        if (stringText.indexOf(".Logger") >= 0 || stringText.indexOf("java.") >= 0
            || stringText.indexOf("javax.") >= 0 || stringText.indexOf("org.") >= 0
            || stringText.indexOf(searchFor) >= 0
            || stringText.indexOf(OutputWatcher.class.getName() + ".") >= 0
            || stringText.indexOf(OutputWatcher.class.getName() + "$") >= 0) {
           //skip logger traces, this watcher's own frames and library code
        } else {
          print("\tfrom " + stringText + "\n", srcStyle);
          int j;
          // show at most the next two levels
          for (j = i + 1; j < n && j - i <= 2; j++) {
            print("\tfrom " + list[j].toString() + "\n", srcStyle);
          }
          if (j < n) {
            print("\t...\n", srcStyle);
          }
          return;
        }
      }
      // Every frame was skipped, so no source could be found.
      print("\tfrom ???\n", srcStyle);
    }
  }

  /**
   * Return the singleton of this class.
   * 
   * @return the singleton of this class
   */
  public static synchronized OutputWatcher getInstance() {
    if (outputWatcher == null) {
      outputWatcher = new OutputWatcher();
    }
    
    return outputWatcher;
  }

  /**
   * Clear the static instance reference.
   */
  private static void cleanInstance() {
    outputWatcher = null;
  }

  /**
   * Convenience (static) method to create the singleton instance of output watcher.
   */
  public static void showInstance() {
    OutputWatcher outputWatcher = getInstance();
    // A minimized frame is restored so showing it brings it into view.
    if (outputWatcher.getState() == Frame.ICONIFIED) {
      outputWatcher.setState(Frame.NORMAL);
    }
    outputWatcher.validate();
    outputWatcher.setVisible(true);
  }


  /******************************************************************************/
  /******************************************************************************/
  private class StreamCopier extends PrintStream {

    private PrintStream printStream;
    private Style style;
    private boolean show = true;

    public StreamCopier(PrintStream ps, Style style) {
      // The superclass also wraps the original stream, so write calls not overridden here go only
      // to the console and are not copied to the pane.
      super(ps);
      printStream = ps;
      this.style = style;
    }

    public void println(Object x) {
      printStream.println(x);
      if (show) {
        // The original stream always gets the text; the pane gets it only while this stream's
        // checkbox is on.
        OutputWatcher.this.print(x + "\n", this.style);
        printSrc();
      }
    }

    public void print(Object x) {
      printStream.print(x);
      if (show) {
        OutputWatcher.this.print(x == null ? "null" : x.toString(), this.style);
        printSrc();
      }
    }

    public void println(String x) {
      // The casts route String calls through the Object overloads so both forms share one path.
      println((Object) x);
    }

    public void print(String x) {
      print((Object) x);
    }
  }


  /******************************************************************************/
  /******************************************************************************/
  /**
   * This class is the custom log handler.  The implementation is simple, just send
   * the log record to the output watcher to be published.
   */
  private class OutputHandler extends Handler {

    public OutputHandler() {
      super();
      // The handler accepts every level; which records arrive is decided by the root logger level
      // set from the combo box.
      setLevel(Level.ALL);
    }

    /**
     * Publish the log record.
     * 
     * @param logRecord record to publish
     */
    public synchronized void publish(LogRecord logRecord) {
      OutputWatcher.this.publish(logRecord);
    }

    /**
     * Noop
     */
    public void flush() {}

    /**
     * Noop
     */
    public void close() throws SecurityException {}

    /**
     * Always return true: filtering is left to the loggers. 
     * 
     * @param record object to consider
     * 
     * @see java.util.logging.Handler#isLoggable(java.util.logging.LogRecord)
     */
    public boolean isLoggable(LogRecord record) {
      return true;
    }
  }
}
