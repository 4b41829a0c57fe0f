package com.ti.et.phoenix.app.view;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The centre of the main window: shows one perspective at a time, by name.
 */
public class PerspectiveManager extends JPanel {

  private static final long serialVersionUID = 1L;
  private final CardLayout cardLayout = new CardLayout();

  /**
   * Constructor.
   */
  public PerspectiveManager() {
    // CardLayout shows one child at a time. The name given to add is the key switchPerspective
    // uses.
    setLayout(cardLayout);
  }

  /**
   * Add a perspective; the first one added is shown until another is switched to.
   * @param name perspective name
   * @param perspective its component
   */
  public void addPerspective(String name, JComponent perspective) {
    add(perspective, name);
  }

  /**
   * Show the named perspective.
   * @param name perspective name
   */
  public void switchPerspective(String name) {
    // An unknown name leaves the current perspective shown.
    cardLayout.show(this, name);
  }
}
