/*
 * Creates a fresh embedded Derby database and offers methods that write rows into it and later
 * close it down. createDatabase deletes any existing database directory, opens a connection with
 * create=true and a scrollable, updatable Statement kept in fields, then creates eleven tables,
 * referenced tables before the ones that point to them. The insert, update and commit methods all
 * use that connection, so createDatabase must run first and shutDown last. Inserts go through
 * prepared statements, most stamped with the current time, and several return the new identity by
 * reading back the table's largest ID. SQLExceptions are caught and logged rather than thrown, so
 * callers learn of failure only through return values.
 */
package com.ti.et.app.nav.debug;

import com.ti.eps.nav.host.model.database.Resource;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Service to create the derby database with the appropriate tables
 * 
 */
public class DatabaseDBGen {

	/**
	 * Shared JDK logger for the class; every caught SQLException is reported here, so the log is
	 * the only record of why a method returned 0, -1 or false.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(DatabaseDBGen.class.getName());

	// String used to hold driver path
	private String driver;

	// Database directory
	private String dbDir;

	// Database name
	private String dbName;

	// connection URL
	private String connectionUrl;

	// Connection object
	private Connection connection;

	// Statement object
	private Statement statement;

	/**
	 * Default constructor that loads the derby driver
	 */
	public DatabaseDBGen() {
		// The driver is loaded on construction so that later DriverManager.getConnection calls can
		// resolve jdbc:derby URLs; if the class is missing, the failure is only logged and the
		// object is still built.
		loadDBDriver();
	}
	
	/**
	 * Method that creates the connection and inserts the tables.
	 * 
	 * @param dbDirectory directory of the database
	 */
	public void createDatabase(String dbDirectory) {

		createConnectionAndStatement(dbDirectory);
		createTables();
	}

	/** Loads the driver */
	private void loadDBDriver() {
		try {
			driver = "org.apache.derby.jdbc.EmbeddedDriver";

			// Loading the embedded driver class registers it with DriverManager, which lets the
			// in-process Derby engine serve the jdbc:derby URL built in
			// createConnectionAndStatement.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			// A missing driver is logged with a classpath hint but not rethrown; the later
			// getConnection call then fails with no suitable driver and is logged there.
			LOGGER.log(Level.SEVERE, "ClassNotFoundException: "
					+ "\n"
					+ e.getMessage()
					+ "\n *** Please check your CLASSPATH variable ***"
					, e);
		}
	}

	/** Creates a connection and creates a statement */
	private void createConnectionAndStatement(String dbDir) { 
		// The Statement is created scroll-insensitive and updatable so that result sets from
		// executeQuery support first() and in-place updateRow(); CLOSE_CURSORS_AT_COMMIT closes
		// those cursors when commit() runs.
		try {
			// The database name is fixed, so every call works on the navNspireTSDB folder inside
			// whatever directory is passed.
			dbName = "navNspireTSDB";
			this.dbDir = dbDir;

			// create a new database, removing any existing one
			File file = new File(this.dbDir + File.separator + dbName);
			// An existing database directory is removed recursively first, so each createDatabase
			// normally starts from an empty database; the result of deleteDir is not checked.
			if (file.exists()) {
				deleteDir(file);
			}

			// connection URL for creating the DB
			connectionUrl = "jdbc:derby:" + this.dbDir + File.separator + dbName + ";create=true";

			// instantiates a connection with no username and password
			connection = DriverManager.getConnection(connectionUrl);
			
			// Creates the updatable statement
			statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT);
		} catch (SQLException e) {
			// If opening fails, connection and statement keep their previous values (null on a
			// first call), and every later method depends on them.
			LOGGER.log(Level.SEVERE, "createConnectionAndStatement caught SQLException", e);
		}
		return;
	}
	
	/** Executes a statement and returns the result of Statement.execute */
	private boolean executeStatement(String sql) {
		// Returns Statement.execute's flag, which is true only when the first result is a result
		// set; for the CREATE TABLE strings passed here it is false both on success and after a
		// logged exception.
		boolean successfulExecution = false;
		try {
			successfulExecution = statement.execute(sql);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Failed in executeStatement: " + sql, e);
		}
		
		return successfulExecution;
	}

	/** Executes a prepared statement and returns the updated row count */
	private int executeUpdatePrepStatement(PreparedStatement preparedStatement) {
		// A failed update is logged and reported as 0, the same value as an update that touched no
		// rows; the ID-returning inserts look up a new ID only when this returns exactly 1.
		int rowCount = 0;
		try {
			rowCount = preparedStatement.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Failed in executeUpdatePrepStatement: " + preparedStatement.toString(), e);
		}
		
		return rowCount;
	}

	/** Executes a query and returns the result set, or null on failure. */
	private ResultSet executeQuery(String query) {
		
		// Stays null when the query throws; the exception is logged and null is returned in place
		// of a result set.
		ResultSet resultSet = null;
		
		try {
			// JDBC allows one open result set per Statement, so running any SQL on the shared
			// Statement closes a result set it returned earlier; a result from here must be
			// finished before the next executeQuery, executeStatement or updateTableClassEvents
			// call.
			resultSet = statement.executeQuery(query);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Failed in executeQuery: " + query, e);
		} 
		
		return resultSet;
	}

	/** Creates the tables in the database */
	private void createTables() {
		// Creates the tables if they don't exist already
		if (!doesTableExists("Users"))
			createTableUsers();
		// Tables are created parents first because each FOREIGN KEY needs its referenced table to
		// exist: Users and ClassSections precede ClassPeriods, which precedes ClassPeriodUsers and
		// ClassSessions; ClassSessions precedes UserSessions; Resources precedes ClassEvents,
		// which precedes EventUsers. Exceptions and Version have no foreign keys.
		if (!doesTableExists("ClassSections"))
			createTableClassSections();
		if (!doesTableExists("ClassPeriods"))
			createTableClassPeriods();
		if (!doesTableExists("ClassPeriodUsers"))
			createTableClassPeriodUsers();
		if (!doesTableExists("ClassSessions"))
			createTableClassSessions();
		if (!doesTableExists("UserSessions"))
			createTableUserSessions();
		if (!doesTableExists("Resources"))
			createTableResources();
		if (!doesTableExists("ClassEvents"))
			createTableClassEvents();
		if (!doesTableExists("EventUsers"))
			createTableEventUsers();
		if (!doesTableExists("Exceptions"))
			createTableExceptions();
		if (!doesTableExists("Version"))
			createTableVersion();
		
		return;
	}

	/** Checks if a table exits already */
	private boolean doesTableExists(String tableName) {
		
		// Derby stores unquoted identifiers in upper case, so the name is upper-cased for the
		// metadata lookup: "ClassEvents" is searched as CLASSEVENTS and the returned TABLE_NAME is
		// compared ignoring case. Any error leaves the answer false, which makes createTables
		// attempt the CREATE.
		boolean tableExists = false;
		
		// Try with resources
		try (ResultSet resultSet = connection.getMetaData().getTables(null, null, tableName.toUpperCase(), null);) {
			// Only the first matching row is examined; the null catalog and schema arguments mean
			// the search is not narrowed to one schema.
			if (resultSet.next()) {
				tableExists = resultSet.getString("TABLE_NAME").equalsIgnoreCase(tableName);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, e.toString(), e); 
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "doesTableExists caught an Exception", e);
		}
		
		return tableExists;
	}

	/** Shut down the Derby connection cleanly. */
	public void shutDown() {
		
		try {
			// Nothing is shut down when no connection was ever opened.
			if (null != connection) {
				connection.close(); // Disconnect connections first!
				// The connection is closed before the shutdown URL is used; with no database name
				// in the URL, Derby shuts down the whole embedded engine, not just this database.
				DriverManager.getConnection("jdbc:derby:;shutdown=true");
			}
		} catch (SQLException e) {
			// A Derby engine shutdown reports itself by throwing an SQLException, so the SQL
			// state, not the presence of an exception, decides whether shutdown worked.
			if (e.getSQLState().equals("XJ015"))
				// we got the expected exception, means shutdown
				LOGGER.log(Level.INFO, "Shutdown successfully");
			else
				LOGGER.log(Level.SEVERE, "shutDown caught an Exception", e); 
		}
		
		return;			
	}

	/** Create empty table named version */
	private boolean createTableVersion() {

		// Each row records a software name with major, minor, patch and build numbers. VersionID,
		// like every identity key in these tables, is GENERATED ALWAYS, so inserts must leave it
		// out of their column lists.
		String create = "CREATE TABLE Version ("
				+ "VersionID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "SoftwareName VARCHAR(128) NOT NULL, "
				+ "Major INT NOT NULL, "
				+ "Minor INT NOT NULL, "
				+ "Patch INT NOT NULL, "
				+ "Build INT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL ) ";

		return executeStatement(create);
	}
	
	/** Creates empty table called ClassEvents */
	private boolean createTableClassEvents() {

		// RelatedEventID_FK references ClassEvents itself, so an event can point to another event;
		// EventType holds at most two characters, and the other keys require ClassSessions and
		// Resources to exist already.
		String create = "CREATE TABLE ClassEvents ("
				+ "ClassEventID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "RelatedEventID_FK INT, "
				+ "ClassSessionID_FK INT NOT NULL, "
				+ "EventType VARCHAR(2) NOT NULL, "
				+ "PrimaryResourceID_FK INT, "
				+ "PrimaryResourceName VARCHAR(256), "
				+ "AnalysisResourceID_FK INT, "
				+ "ReviewSettingsResourceID_FK INT, "
				+ "LocalPath VARCHAR(1024), "
				+ "RemotePath VARCHAR(1024), "
				+ "Start TIMESTAMP NOT NULL, "
				+ "EndTime TIMESTAMP, "
				+ "PortfolioName VARCHAR(64), "
				+ "Points DOUBLE, "
				+ "Status SMALLINT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Forced SMALLINT, "
				+ "Deleted TIMESTAMP, "
				+ "Version SMALLINT DEFAULT 0, "
				+ "FOREIGN KEY(RelatedEventID_FK) REFERENCES ClassEvents"
				+ "(ClassEventID), "
				+ "FOREIGN KEY(ClassSessionID_FK) REFERENCES ClassSessions"
				+ "(ClassSessionID), "
				+ "FOREIGN KEY(PrimaryResourceID_FK) REFERENCES Resources"
				+ "(ResourceID), "
				+ "FOREIGN KEY(AnalysisResourceID_FK) REFERENCES Resources"
				+ "(ResourceID), "
				+ "FOREIGN KEY(ReviewSettingsResourceID_FK) REFERENCES Resources"
				+ "(ResourceID)" + ")";

		return executeStatement(create);
	}

	/** Create empty table named ClassPeriods */
	private boolean createTableClassPeriods() {

		// ClassSectionID_FK is nullable, so a period may have no section; RootClass takes its
		// declared default when an insert leaves it out, as insertIntoTableClassPeriods does.
		String create = "CREATE TABLE ClassPeriods ("
				+ "ClassPeriodID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "RootClass VARCHAR(64) NOT NULL DEFAULT '', "
				+ "Name VARCHAR(64), "
				+ "Type SMALLINT NOT NULL, "
				+ "ClassSectionID_FK INT, " + "Unprompted SMALLINT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, " + "FOREIGN KEY(ClassSectionID_FK) REFERENCES ClassSections"
				+ "(ClassSectionID)" + ")";

		return executeStatement(create);
	}

	/** Creates empty table ClassSections */
	private boolean createTableClassSections() {

		// Only an identity key and an optional name; ClassPeriods points at these rows.
		String create = "CREATE TABLE ClassSections ("
				+ "ClassSectionID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "ClassSectionName VARCHAR(64)" + ") ";

		return executeStatement(create);
	}

	/** Creates empty table ClassPeriodUsers */
	private boolean createTableClassPeriodUsers() {

		// The named UNIQUE constraint allows each user once per class period, so inserting the
		// same pair again fails and insertIntoTableClassPeriodUsers returns 0; the upper-case
		// names in it match the mixed-case columns because Derby folds unquoted identifiers to
		// upper case.
		String create = "CREATE TABLE ClassPeriodUsers ("
				+ "ClassPeriodUsersID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "ClassPeriodID_FK INT NOT NULL, "
				+ "UserID_FK INT NOT NULL, "
				+ "SeatPositionX SMALLINT NOT NULL, "
				+ "SeatPositionY SMALLINT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, "
				+ "FOREIGN KEY(ClassPeriodID_FK) REFERENCES ClassPeriods"
				+ "(ClassPeriodID), "
				+ "FOREIGN KEY(UserID_FK) REFERENCES Users"
				+ "(UserID), "
				+ "CONSTRAINT CLASSPERIODID_USERID_CONSTRAINT UNIQUE(CLASSPERIODID_FK, USERID_FK))";

		return executeStatement(create);
	}

	/** Create empty ClassSesssions */
	private boolean createTableClassSessions() {

		// Start and EndTime are nullable; insertIntoTableClassSessions fills Start and leaves
		// EndTime null until updateTableClassSessions sets it.
		String create = "CREATE TABLE ClassSessions ("
				+ "ClassSessionID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "ClassPeriodID_FK INT NOT NULL, "
				+ "Start TIMESTAMP, "
				+ "EndTime TIMESTAMP, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, "
				+ "FOREIGN KEY(ClassPeriodID_FK) REFERENCES ClassPeriods "
				+ "(ClassPeriodID)" + ")";

		return executeStatement(create);
	}

	/** Creates empty EventUsers */
	private boolean createTableEventUsers() {

		// Links a user to a class event with an optional submitted resource and nullable score
		// columns.
		String create = "CREATE TABLE EventUsers ("
				+ "EventUserID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "ClassEventID_FK INT NOT NULL, "
				+ "UserID_FK INT NOT NULL, "
				+ "SubmittedResourceID_FK INT, "
				+ "SubmittedResourceName VARCHAR(256), "
				+ "Points DOUBLE, "
				+ "OverriddenScore DOUBLE, "
				+ "Status SMALLINT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, "
				+ "FOREIGN KEY(ClassEventID_FK) REFERENCES ClassEvents"
				+ "(ClassEventID), "
				+ "FOREIGN KEY(UserID_FK) REFERENCES Users"
				+ "(UserID), "
				+ "FOREIGN KEY(SubmittedResourceID_FK) REFERENCES Resources"
				+ "(ResourceID)" + ")";

		return executeStatement(create);
	}

	/** Creates empty Exceptions */
	private boolean createTableExceptions() {

		// Fingerprint is UNIQUE, so a second row with the same fingerprint is rejected; the stack
		// text is limited to 2048 characters.
		String create = "CREATE TABLE Exceptions ("
				+ "ExceptionID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "Fingerprint BIGINT UNIQUE NOT NULL, "
				+ "Stack VARCHAR(2048) NOT NULL, "
				+ "FirstOccurred TIMESTAMP NOT NULL, "
				+ "Count INT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP" + ")";

		return executeStatement(create);
	}

	/** Creates empty Resources */
	private boolean createTableResources() {

		// Holds the resource bytes in a BLOB next to its name, MIME type, size and MD5 text, all
		// required; insertIntoTableResources fills every column from a Resource object.
		String create = "CREATE TABLE Resources ("
				+ "ResourceID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "Name VARCHAR(256) NOT NULL, "
				+ "MimeType VARCHAR(256) NOT NULL, "
				+ "Size INT NOT NULL, "
				+ "MD5 VARCHAR(128) NOT NULL, "
				+ "Data BLOB NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP" + ")";

		return executeStatement(create);
	}

	/** Creates empty Users */
	private boolean createTableUsers() {

		// UserName is unique and at most 12 characters, so a duplicate or longer user name makes
		// insertIntoTableUsers log the error and return 0.
		String create = "CREATE TABLE Users ("
				+ "UserID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "SchoolStudentID VARCHAR(48), "
				+ "FirstName VARCHAR(48), "
				+ "LastName VARCHAR(48), "
				+ "DisplayName VARCHAR(48) NOT NULL, "
				+ "UserName VARCHAR(12) NOT NULL, "
				+ "Password VARCHAR(50) NOT NULL, "
				+ "Type SMALLINT NOT NULL, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, " + "UNIQUE(UserName)" + ")";

		return executeStatement(create);
	}

	/** Creates empty UserSessions */
	private boolean createTableUserSessions() {

		// One row per user in a class session; EndTime stays null until updateTableUserSessions
		// stamps every row of that session.
		String create = "CREATE TABLE UserSessions ("
				+ "UserSessionID INT NOT NULL GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
				+ "ClassSessionID_FK INT NOT NULL, "
				+ "UserID_FK INT NOT NULL, "
				+ "SessionHandle INT NOT NULL, "
				+ "Start TIMESTAMP NOT NULL, "
				+ "EndTime TIMESTAMP, "
				+ "Updated TIMESTAMP NOT NULL, "
				+ "Deleted TIMESTAMP, "
				+ "FOREIGN KEY(ClassSessionID_FK) REFERENCES ClassSessions"
				+ "(ClassSessionID), "
				+ "FOREIGN KEY(UserID_FK) REFERENCES Users"
				+ "(UserID)" + ")";

		return executeStatement(create);
	}

	/**
	 * Inserts into ClassPeriods using incoming data. Returns the number of
	 * inserted rows.
	 */
	public int insertIntoTableClassPeriods(String name, int type,
			Integer classSectionID, int unprompted) {

		int rowCount = 0;
		// One timestamp per call goes into Updated, and Deleted is bound as SQL NULL, so a new
		// period counts as live.
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		// RootClass and the identity ClassPeriodID are left out of the column list; RootClass gets
		// its declared default.
		String insertStatement = "INSERT INTO ClassPeriods (Name, "
				+ "Type, ClassSectionID_FK, Unprompted, Updated, Deleted) "
				+ "VALUES(?,?,?,?,?,?)";

		// Try with resources
		try (PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);) {
			preparedStatement.setString(1, name);
			preparedStatement.setInt(2, type);

			// A null classSectionID becomes SQL NULL in the nullable foreign key; passing it to
			// setInt would unbox null and throw.
			if (classSectionID == null) {
				preparedStatement.setNull(3, Types.INTEGER);
			} else {
				preparedStatement.setInt(3, classSectionID);
			}

			preparedStatement.setInt(4, unprompted);
			preparedStatement.setTimestamp(5, currentTime);
			preparedStatement.setNull(6, Types.TIMESTAMP);

			// A failed insert, for example a classSectionID with no matching ClassSections row, is
			// logged inside the helper and yields 0.
			rowCount = executeUpdatePrepStatement(preparedStatement);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableClassPeriods\n" + e.getMessage(), e);
		} 

		return rowCount;
	}

	/** Inserts into Users using passed in data. Returns the number of inserted rows. */
	public int insertIntoTableUsers(String schoolStudentID, String firstName,
			String lastName, String displayName, String userName,
			String password, int type) {

		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		int rowCount = 0;

		// UserID is generated, so the nine placeholders cover every other column in declaration
		// order.
		String insertStatement = "INSERT INTO Users (SchoolStudentID, "
				+ "FirstName, LastName, DisplayName, UserName, "
				+ "Password, Type, Updated, Deleted) "
				+ "VALUES(?,?,?,?,?,?,?,?,?)";

		try (PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);) {
			preparedStatement.setString(1, schoolStudentID);
			preparedStatement.setString(2, firstName);
			preparedStatement.setString(3, lastName);
			preparedStatement.setString(4, displayName);
			preparedStatement.setString(5, userName);
			preparedStatement.setString(6, password);
			preparedStatement.setInt(7, type);
			preparedStatement.setTimestamp(8, currentTime);
			preparedStatement.setNull(9, Types.TIMESTAMP);

			rowCount = executeUpdatePrepStatement(preparedStatement);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableUsers\n" + e.getMessage(), e);
		}

		return rowCount;
	}

	/**
	 * Inserts into ClassPeriodUsers using incoming data. Returns the number
	 * of inserted rows.
	 */
	public int insertIntoTableClassPeriodUsers(int classPeriodID, int userID,
			int seatPositionX, int seatPositionY) {

		int rowCount = 0;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		String insertStatement = "INSERT INTO ClassPeriodUsers "
				+ "(ClassPeriodID_FK, UserID_FK, SeatPositionX, "
				+ "SeatPositionY, Updated, Deleted) VALUES(?,?,?,?,?,?)";

		try (PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);) {
			// Both IDs must name existing ClassPeriods and Users rows and the pair must not
			// already be present; otherwise the helper logs the failure and 0 is returned.
			preparedStatement.setInt(1, classPeriodID);
			preparedStatement.setInt(2, userID);
			preparedStatement.setInt(3, seatPositionX);
			preparedStatement.setInt(4, seatPositionY);
			preparedStatement.setTimestamp(5, currentTime);
			preparedStatement.setNull(6, Types.TIMESTAMP);

			rowCount = executeUpdatePrepStatement(preparedStatement);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableClassPeriodUsers\n" + e.getMessage(), e);
		}

		return rowCount;
	}

	/**
	 * Inserts into ClassSessions using incoming data. Returns the new
	 * ClassSessionID if the insert is successful.
	 */
	public int insertIntoTableClassSessions(int classPeriodID) {
		// Holds the affected-row count first and is then replaced by the new ID: a successful
		// insert gives 1, the MAX query then returns, say, 12, and 12 is returned; a failed insert
		// leaves 0.
		int newBookkeepingID = 0;
		ResultSet resultSet = null;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		String insertStatement = "INSERT INTO ClassSessions "
				+ "(ClassPeriodID_FK, Start, EndTime, Updated, Deleted) VALUES(?,?,?,?,?)";

		try {
			// Try with resources
			try (
				PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);
			) {		
				preparedStatement.setInt(1, classPeriodID);
				// Start and Updated share one timestamp; EndTime stays null until
				// updateTableClassSessions.
				preparedStatement.setTimestamp(2, currentTime);
				preparedStatement.setNull(3, Types.TIMESTAMP);
				preparedStatement.setTimestamp(4, currentTime);
				preparedStatement.setNull(5, Types.TIMESTAMP);
	
				newBookkeepingID = executeUpdatePrepStatement(preparedStatement);
	
				if (newBookkeepingID == 1) {
					// The new identity is read back as the largest ClassSessionID in the table,
					// which is the inserted row when it is the most recent insert.
					resultSet = executeQuery("SELECT MAX(ClassSessionID) AS maxID FROM ClassSessions");
					// first() works because the shared Statement is scrollable; MAX over the table
					// always yields exactly one row.
					resultSet.first();
					newBookkeepingID = resultSet.getInt("maxID");
				}
			} 
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableClassSessions\n" + e.getMessage(), e);
		} finally {		
			// Closing in finally covers both a normal exit and an SQLException thrown after the
			// query ran.
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "insertIntoTableClassSessions caught exception", e);
				}
				resultSet = null;
			}
		}

		return newBookkeepingID;
	}

	/**
	 * Inserts into UserSessions using incoming data. Returns the number of
	 * inserted rows.
	 */
	public int insertIntoTableUserSessions(int classSessionID, int userID,
			int sessionHandle) {

		int rowCount = 0;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		String insertStatement = "INSERT INTO UserSessions "
				+ "(ClassSessionID_FK, UserID_FK, SessionHandle, "
				+ "Start, EndTime, Updated, Deleted) VALUES(?,?,?,?,?,?,?)";

		// Try with resources
		try (PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);) {
			preparedStatement.setInt(1, classSessionID);
			preparedStatement.setInt(2, userID);
			preparedStatement.setInt(3, sessionHandle);
			// Start and Updated get the same timestamp; EndTime and Deleted are NULL until the
			// session is closed.
			preparedStatement.setTimestamp(4, currentTime);
			preparedStatement.setNull(5, Types.TIMESTAMP);
			preparedStatement.setTimestamp(6, currentTime);
			preparedStatement.setNull(7, Types.TIMESTAMP);

			rowCount = executeUpdatePrepStatement(preparedStatement);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableUserSessions\n" + e.getMessage(), e);
		}

		return rowCount;
	}

	/**
	 * Method that updates table ClassSession using data from end of class.
	 * Returns true if the update is successful.
	 */
	public boolean updateTableClassSessions(int classSessionID) {
		boolean successfulUpdate = false;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		// The ID is concatenated as an int, so the WHERE clause matches at most one row through
		// the primary key.
		String query = "SELECT * FROM ClassSessions WHERE (ClassSessionID = " + classSessionID + ")";
		
		// Try with resources
		try (ResultSet resultSet = executeQuery(query);) {
			// The updatable shared Statement lets the row be changed in place: first() moves onto
			// it, the two updateTimestamp calls stage new values and updateRow writes them. If no
			// row matches, first() returns false, the update calls throw an SQLException, and
			// false is returned.
			resultSet.first();
			resultSet.updateTimestamp("EndTime", currentTime);
			resultSet.updateTimestamp("Updated", currentTime);
			resultSet.updateRow();

			successfulUpdate = true;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, e.getMessage() + "\n", e);
		} 

		return successfulUpdate;
	}

	/**
	 * Method that updates the table UserSessions with end times for the incoming
	 * classSessionID. Returns true if the update is successful.
	 */
	public boolean updateTableUserSessions(int classSessionID) {
		boolean successfulUpdate = false;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		String query = "SELECT * FROM UserSessions WHERE (ClassSessionID_FK = " + classSessionID + ")";

		// Try with resources
		try (ResultSet resultSet = executeQuery(query);) {
			resultSet.first();

			// first() has already positioned on the first matching row, so the do-while updates it
			// before next() advances; with three sessions the body runs three times and stops when
			// next() returns false. With no matching rows the first update throws and false is
			// returned.
			do {
				resultSet.updateTimestamp("EndTime", currentTime);
				resultSet.updateTimestamp("Updated", currentTime);

				resultSet.updateRow();
			} while (resultSet.next());

			successfulUpdate = true;
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, e.getMessage() + "\n", e);
		}

		return successfulUpdate;
	}

	/**
	 * Inserts the resource into Resources and stores the new ResourceID on it.
	 * Returns the new ResourceID if the insert is successful.
	 */
	public int insertIntoTableResources(Resource resource) {
		int newBookkeepingID = 0;
		ResultSet resultSet = null;

		String insertStatement = "INSERT INTO Resources "
				+ "(Name, MimeType, Size, MD5, Data, Updated, Deleted) VALUES(?,?,?,?,?,?,?)";

		try {
			// Try with resources
			try (
				PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);
			) {
				// Every column, including Updated and Deleted, comes from the Resource, so unlike
				// the other inserts no timestamp is generated here.
				preparedStatement.setString(1, resource.getName());
				preparedStatement.setString(2, resource.getMimeType());
				preparedStatement.setInt(3, resource.getSize());
				preparedStatement.setString(4, resource.getMd5());
				preparedStatement.setBlob(5, resource.getData());
				preparedStatement.setTimestamp(6, resource.getUpdated());
				preparedStatement.setTimestamp(7, resource.getDeleted());

				newBookkeepingID = executeUpdatePrepStatement(preparedStatement);

				// Only a one-row insert triggers the ID lookup; an insert of 0 rows leaves the
				// Resource's ID untouched and returns 0.
				if (newBookkeepingID == 1) {
					resultSet = executeQuery("SELECT MAX(ResourceID) AS maxID FROM Resources");
					if (resultSet.next()) {
						newBookkeepingID = resultSet.getInt("maxID");
					} else {
						LOGGER.log(Level.SEVERE, "Something really bad happened");
					}
					// The generated ID is written back onto the caller's Resource as well as
					// returned.
					resource.setResourceID(newBookkeepingID);
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableResources\n" + e.getMessage(), e);
			// On an SQLException the Resource is marked with -1, while the returned value stays at
			// what newBookkeepingID held, 0 when the failure came before the insert.
			resource.setResourceID(-1);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "insertIntoTableResource caught exception", e);
				}
				resultSet = null;
			}
		}

		return newBookkeepingID;
	}

	/**
	 * Inserts into ClassEvents using incoming data. Returns the new
	 * ClassEventID if the insert is successful.
	 */
	public int insertIntoTableClassEvents(Integer relatedEventID, int classSessionID, String eventType,
			Integer primaryResourceID, String primaryResourceName, String localPath,
			String remotePath, int status, boolean forced, int version) {
		int newBookkeepingID = 0;
		ResultSet resultSet = null;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		// The column order here differs from the table's declaration order (Forced before Updated,
		// ReviewSettingsResourceID_FK last), and the 18 parameter indices below follow this list,
		// so both must change together.
		String insertStatement = "INSERT INTO ClassEvents "
				+ "(RelatedEventID_FK, ClassSessionID_FK, EventType, PrimaryResourceID_FK, "
				+ "PrimaryResourceName, AnalysisResourceID_FK, LocalPath, RemotePath, Start, "
				+ "EndTime, PortfolioName, Points, Status, Forced, Updated, Deleted, Version, "
				+ "ReviewSettingsResourceID_FK) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			// Try with resources
			try (
				PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);
			) {
				// relatedEventID and primaryResourceID are nullable foreign keys; a non-null value
				// must name an existing ClassEvents or Resources row or the insert fails and 0 is
				// returned.
				setIntOrNullOnPreparedStatementAtIndex(preparedStatement, 1, relatedEventID);
				preparedStatement.setInt(2, classSessionID);
				preparedStatement.setString(3, eventType);
				setIntOrNullOnPreparedStatementAtIndex(preparedStatement, 4, primaryResourceID);
				preparedStatement.setString(5, primaryResourceName);
				// The analysis resource, EndTime, PortfolioName, Points, Deleted and review
				// settings resource all start as SQL NULL; EndTime is filled later by
				// updateTableClassEvents.
				preparedStatement.setNull(6, Types.INTEGER);
				preparedStatement.setString(7, localPath);
				preparedStatement.setString(8, remotePath);
				preparedStatement.setTimestamp(9, currentTime);
				preparedStatement.setNull(10, Types.TIMESTAMP);
				preparedStatement.setNull(11, Types.VARCHAR);
				preparedStatement.setNull(12, Types.DOUBLE);
				preparedStatement.setInt(13, status);
				preparedStatement.setBoolean(14, forced);
				preparedStatement.setTimestamp(15, currentTime);
				preparedStatement.setNull(16, Types.TIMESTAMP);
				preparedStatement.setInt(17, version);
				preparedStatement.setNull(18, Types.INTEGER);

				newBookkeepingID = executeUpdatePrepStatement(preparedStatement);

				if (newBookkeepingID == 1) {
					// Same read-back as the other inserts: the largest ClassEventID stands for the
					// new row and replaces the count of 1.
					resultSet = executeQuery("SELECT MAX(ClassEventID) AS maxID FROM ClassEvents");
					resultSet.first();
					newBookkeepingID = resultSet.getInt("maxID");
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableClassEvents\n" + e.getMessage(), e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "insertIntoTableClassSessions caught exception", e);
				}
				resultSet = null;
			}
		}

		return newBookkeepingID;
	}

	/**
	 * Inserts into EventUsers using incoming data. Returns the new
	 * EventUserID if the insert is successful.
	 */
	public int insertIntoTableEventUsers(int classEventID, int userID, Integer submittedResourceID,
			String submittedResourceName, int status) {
		int newBookkeepingID = 0;
		ResultSet resultSet = null;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());

		String insertStatement = "INSERT INTO EventUsers "
				+ "(ClassEventID_FK, UserID_FK, SubmittedResourceID_FK, SubmittedResourceName, "
				+ "Points, OverriddenScore, Status, Updated, Deleted) VALUES(?,?,?,?,?,?,?,?,?)";

		try {
			// Try with resources
			try (
				PreparedStatement preparedStatement = connection.prepareStatement(insertStatement);
			) {
				preparedStatement.setInt(1, classEventID);
				preparedStatement.setInt(2, userID);
				setIntOrNullOnPreparedStatementAtIndex(preparedStatement, 3, submittedResourceID);
				preparedStatement.setString(4, submittedResourceName);
				// Points and OverriddenScore start as SQL NULL for each new event user.
				preparedStatement.setNull(5, Types.DOUBLE);
				preparedStatement.setNull(6, Types.DOUBLE);
				preparedStatement.setInt(7, status);
				preparedStatement.setTimestamp(8, currentTime);
				preparedStatement.setNull(9, Types.TIMESTAMP);

				newBookkeepingID = executeUpdatePrepStatement(preparedStatement);

				if (newBookkeepingID == 1) {
					// The largest EventUserID is taken as the new row's ID and returned instead of
					// the row count.
					resultSet = executeQuery("SELECT MAX(EventUserID) AS maxID FROM EventUsers");
					resultSet.first();
					newBookkeepingID = resultSet.getInt("maxID");
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "insertIntoTableEventUsers\n" + e.getMessage(), e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "insertIntoTableEventUsers caught exception", e);
				}
				resultSet = null;
			}
		}

		return newBookkeepingID;
	}

	/**
	 * Sets the end and update times of the given class event to now.
	 * Returns the result of Statement.execute.
	 */
	public boolean updateTableClassEvents(int classEventID) {
		boolean successfulExecution = false;
		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		// The timestamp is embedded as text in Timestamp.toString form, year-month-day then hours,
		// minutes, seconds and fraction, which Derby parses into the TIMESTAMP columns.
		String update = "UPDATE ClassEvents SET EndTime = '" + currentTime.toString() + "', Updated = '"
				+ currentTime.toString() + "' WHERE ClassEventID = " + classEventID;

		try {
			// Statement.execute returns false for an UPDATE because its first result is an update
			// count, so this returns false after a successful update as well as after a logged
			// exception, and zero matching rows is not told apart.
			successfulExecution = statement.execute(update);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "updateTableClassEvents caught exception", e);
		}

		return successfulExecution;
	}

	/** Recursively deletes a file or directory. Returns true if everything was deleted. */
	public static boolean deleteDir(File file) {

		// Children are deleted depth first before the directory itself, since File.delete only
		// removes empty directories; for dir/a/b.txt the order is b.txt, a, dir. The first entry
		// that cannot be deleted stops the walk and returns false, leaving the rest in place.
		if (file.isDirectory()) {
			String[] filesInDirectory = file.list();

			for (int i = 0; i < filesInDirectory.length; i++) {

				boolean success = deleteDir(new File(file, filesInDirectory[i]));

				if (!success) {
					return false;
				}
			}
		}

		// For a plain file, or a directory emptied above, the result is File.delete's own flag.
		return file.delete();
	}

	/** Commits the current transaction on the connection. */
	public void commit() {
		try {
			// Commits on the shared connection; any result set still open on the Statement is
			// closed at commit because of CLOSE_CURSORS_AT_COMMIT.
			connection.commit();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "commit caught exception", e);
		}
	}

	/**
	 * Binds an Integer that may be null: null becomes SQL NULL typed INTEGER and any other value
	 * is unboxed into setInt. A thrown SQLException reaches the caller's catch block, which logs
	 * it.
	 */
	private void setIntOrNullOnPreparedStatementAtIndex(
			PreparedStatement preparedStatement,
			int index, 
			Integer integer
	) throws SQLException {

		if (null == integer) {
			preparedStatement.setNull(index, Types.INTEGER);
		} else {
			preparedStatement.setInt(index, integer);
		}
	}
}
