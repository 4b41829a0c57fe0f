package com.ti.et.phoenix.app;

import com.ti.et.phoenix.app.view.MainFrame;

/**
 * The running program, as its parts see it.
 */
public interface IApplication {

  /**
   * @return the main window, or null before the program has built it
   */
  MainFrame getMainFrame();
}
