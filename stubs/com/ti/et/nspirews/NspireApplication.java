package com.ti.et.nspirews;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the document workspace, the "nspire" app delegate and perspective that the program
 * hosts. It neither reads nor renders documents: each open document is a tab, named after its
 * file, or "Untitled n" for a new blank one.
 */
public class NspireApplication extends JTabbedPane {

  private static final long serialVersionUID = 1L;
  private int blankDocuments;

  /**
   * Open a document in a new tab.
   * @param file path of the document, or null for a new blank document
   */
  public void openDocument(String file) {
    if (file == null) {
      blankDocuments++;
      addTab("Untitled " + blankDocuments, new JLabel("New blank document"));
    } else {
      addTab(new File(file).getName(), new JLabel(file));
    }
    setSelectedIndex(getTabCount() - 1);
  }

  /**
   * Open each document in a tab of its own.
   * @param files paths of the documents
   */
  public void openDocuments(String[] files) {
    for (String file : files) {
      openDocument(file);
    }
  }
}
