/*
 * Starts the program on an empty database folder and checks the global tool bar's class picker and
 * class actions button against the ClassPeriods table. It inserts classes straight through JDBC,
 * then rebuilds the tool bar on the event thread. It checks that the picker lists only the classes
 * not marked deleted and that the button text changes. With the classroomEdition property false, a
 * rebuild leaves the tool bar panel empty.
 */
package com.ti.et.phoenix.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.app.nav.view.ClassActionsButton;
import com.ti.et.app.nav.view.ClassPicker;
import com.ti.et.app.nav.view.GlobalToolBar;
import com.ti.et.phoenix.utils.MessageUtils;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationTest {

  @TempDir
  Path dir;

  @Test
  void startCreatesDatabaseAndToolBarFollowsClasses() throws Exception {
    ProgramStart.start(dir);
    Application app = Application.getINSTANCE();
    assertTrue(Application.getDatabaseFolder().isDirectory());
    assertTrue(app.getMainFrame().isShowing());
    JPanel toolBar = app.getMainFrame().getGlobalToolBarPanel();
    // With no classes in the new database, the picker is empty and the button shows the noClasses
    // message.
    assertEquals(0, ((ClassPicker) toolBar.getComponent(0)).getItemCount());
    assertEquals(MessageUtils.lookupMessage("classActionsButton.noClasses"),
        ((ClassActionsButton) toolBar.getComponent(1)).getText());

    try (Connection connection = DriverManager.getConnection("jdbc:derby:" + Application.getDatabaseFolder());
        Statement statement = connection.createStatement()) {
      // The middle row has Deleted set, so the picker is expected to skip it and keep Algebra and
      // Geometry in that order.
      statement.executeUpdate("INSERT INTO ClassPeriods (Name, Type, Unprompted, Updated, Deleted) VALUES "
          + "('Algebra', 1, 0, CURRENT_TIMESTAMP, NULL), ('Old class', 1, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP), "
          + "('Geometry', 1, 0, CURRENT_TIMESTAMP, NULL)");
    }
    // New GlobalToolBar objects work on the frame's shared panel: clearComponents empties it and
    // init rebuilds it from the database; both change Swing components, so they run on the event
    // thread.
    SwingUtilities.invokeAndWait(() -> {
      new GlobalToolBar(app).clearComponents();
      new GlobalToolBar(app).init();
    });
    assertEquals(List.of("Algebra", "Geometry"), ((ClassPicker) toolBar.getComponent(0)).getAll());
    assertEquals(MessageUtils.lookupMessage("classActionsButton.idle"),
        ((ClassActionsButton) toolBar.getComponent(1)).getText());

    // Setting the property between rebuilds is enough, without a restart, for init to add neither
    // component.
    System.setProperty("classroomEdition", "false");
    SwingUtilities.invokeAndWait(() -> {
      new GlobalToolBar(app).clearComponents();
      new GlobalToolBar(app).init();
    });
    assertEquals(0, toolBar.getComponentCount());
  }
}
