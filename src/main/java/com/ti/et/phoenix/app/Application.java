package com.ti.et.phoenix.app;

import com.ti.eps.nav.host.database.copy.CopyDatabaseController;
import com.ti.et.app.nav.debug.DatabaseDBGen;
import com.ti.et.app.nav.view.GlobalToolBar;
import com.ti.et.nspirews.NspireApplication;
import com.ti.et.phoenix.app.view.MainFrame;
import com.ti.et.phoenix.utils.OpenFileListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program: its main window, its app delegates and its start.
 */
public final class Application implements IApplication {

  private static final Logger LOG = Logger.getLogger(Application.class.getName());
  /**
   * Created when the class loads. start fills in the window later.
   */
  private static final Application INSTANCE = new Application();
  /** Folder of the class database that DatabaseDBGen creates in the database directory. */
  private static final String DATABASE_NAME = "navNspireTSDB";
  private static final int DEFAULT_OPEN_FILE_PORT = 45001;

  private final AppDelegateManager appDelegateManager = new AppDelegateManager();
  private MainFrame mainFrame;

  /**
   * private constructor.
   */
  private Application() {
  }

  /**
   * @return the program, started or not
   */
  public static Application getINSTANCE() {
    return INSTANCE;
  }

  public MainFrame getMainFrame() {
    return mainFrame;
  }

  public AppDelegateManager getAppDelegateManager() {
    return appDelegateManager;
  }

  /**
   * @return folder holding the class database: the property databaseDir, default the user's home
   */
  public static String getDatabaseDir() {
    // Falls back to user.home when databaseDir is not set.
    return System.getProperty("databaseDir", System.getProperty("user.home"));
  }

  /**
   * @return the class database folder
   */
  public static File getDatabaseFolder() {
    return new File(getDatabaseDir(), DATABASE_NAME);
  }

  /**
   * The program's entry point: builds and shows the main window, then listens for documents to
   * open on the port of the property openFilePort.
   *
   * @param args array of commandline args &nbsp;(ignored)
   * @throws InvocationTargetException when building the window fails
   * @throws InterruptedException when interrupted while the window is built
   */
  public static void main(String[] args) throws InvocationTargetException, InterruptedException {
    // invokeAndWait builds the window on the event thread. It returns only after start has
    // finished, including any copy dialogs it shows.
    SwingUtilities.invokeAndWait(INSTANCE::start);
    // Integer.getInteger uses 45001 when openFilePort is missing or not a number.
    new OpenFileListener(Integer.getInteger("openFilePort", DEFAULT_OPEN_FILE_PORT)).start();
  }

  private void start() {
    // The frame must exist before prepareDatabase, which makes it the parent of the copy dialogs.
    mainFrame = new MainFrame();
    prepareDatabase();

    NspireApplication nspire = new NspireApplication();
    appDelegateManager.registerDelegate("nspire", nspire);
    // Being the first perspective added, nspire is the one shown.
    mainFrame.getPerspectiveManager().addPerspective("nspire", nspire);

    new GlobalToolBar(this).init();
    mainFrame.setVisible(true);
  }

  /**
   * When the class database does not exist yet, offer to copy the earlier one of the property
   * legacyDatabaseDir, and create a new database unless it was copied.
   */
  private void prepareDatabase() {
    File databaseFolder = getDatabaseFolder();
    // An existing database is kept as it is. Neither copy nor creation runs.
    if (databaseFolder.exists()) {
      return;
    }
    String legacyDatabaseDir = System.getProperty("legacyDatabaseDir");
    // The copy is offered only when legacyDatabaseDir is set and exists. Any state other than DONE
    // falls through to creating a new database.
    if (legacyDatabaseDir != null && new File(legacyDatabaseDir).exists()) {
      CopyDatabaseController controller = new CopyDatabaseController(mainFrame, new File(legacyDatabaseDir), databaseFolder);
      if (controller.getState() == CopyDatabaseController.DBState.DONE) {
        return;
      }
    }
    LOG.info("Creating the class database in " + getDatabaseDir());
    // createDatabase gets the directory, not the database folder inside it.
    new DatabaseDBGen().createDatabase(getDatabaseDir());
  }
}
