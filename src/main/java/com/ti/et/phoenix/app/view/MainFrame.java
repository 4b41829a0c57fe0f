/*
 * Builds the program's main window: a title from the message lookup, a leading-aligned panel
 * across the top for the global tool bar, and the PerspectiveManager filling the centre. The menu
 * bar holds a Debug menu, with the send-certificate action and the output watcher, and a Help menu
 * that shows the licence information. The window is sized and centred but not shown; Application
 * adds the perspectives after construction and then makes the frame visible.
 */
package com.ti.et.phoenix.app.view;

import com.ti.et.app.nav.debug.SendCertificateAction;
import com.ti.et.phoenix.license.ui.LicenseDialogManager;
import com.ti.et.phoenix.utils.MessageUtils;
import com.ti.et.phoenix.utils.OutputWatcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The main window: the global tool bar panel at the top, the perspectives in the centre, and the
 * Debug and Help menus.
 */
public class MainFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  private final JPanel globalToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
  private final PerspectiveManager perspectiveManager = new PerspectiveManager();

  /**
   * Constructor.
   */
  public MainFrame() {
    super(MessageUtils.lookupMessage("mainFrame.title"));
    // Closing the main window ends the whole program, not just this frame.
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    getContentPane().add(globalToolBarPanel, BorderLayout.NORTH);
    getContentPane().add(perspectiveManager, BorderLayout.CENTER);

    JMenu debugMenu = new JMenu(MessageUtils.lookupMessage("mainFrame.menu.debug"));
    JMenuItem outputWatcherItem = new JMenuItem(MessageUtils.lookupMessage("mainFrame.menu.debug.outputWatcher"));
    // The menu item only asks OutputWatcher to show its instance, so a second click goes through
    // the same call.
    outputWatcherItem.addActionListener(e -> OutputWatcher.showInstance());
    debugMenu.add(new JMenuItem(new SendCertificateAction()));
    debugMenu.add(outputWatcherItem);
    JMenu helpMenu = new JMenu(MessageUtils.lookupMessage("mainFrame.menu.help"));
    JMenuItem licenseInfoItem = new JMenuItem(MessageUtils.lookupMessage("mainFrame.menu.help.licenseInfo"));
    licenseInfoItem.addActionListener(e -> LicenseDialogManager.showLicenseInfo());
    helpMenu.add(licenseInfoItem);
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(debugMenu);
    menuBar.add(helpMenu);
    setJMenuBar(menuBar);

    setSize(900, 600);
    // A null reference component centres the 900 by 600 window on the screen.
    setLocationRelativeTo(null);
  }

  public JPanel getGlobalToolBarPanel() {
    return globalToolBarPanel;
  }

  public PerspectiveManager getPerspectiveManager() {
    return perspectiveManager;
  }
}
