/*
 * Builds a classroom database with DatabaseDBGen in a temporary folder, then checks it through a
 * second, separate Derby JDBC connection. It checks that the expected number of user tables exists
 * and that each insert and update method writes what later queries read back. The test is one
 * ordered script: later inserts use IDs returned by earlier ones (class session, resource, event),
 * so the steps cannot be reordered. The generator is shut down only after the checking connection
 * has closed.
 */
package com.ti.et.app.nav.debug;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.nav.host.model.database.Resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseDBGenTest {

	@TempDir
	Path dir;

	@Test
	void createsTablesAndRecordsClassroomData() throws SQLException {
		DatabaseDBGen db = new DatabaseDBGen();
		db.createDatabase(dir.toString());
		// createDatabase is expected to put the database in this fixed sub-folder of the folder it
		// is given.
		File dbFolder = new File(dir.toFile(), "navNspireTSDB");
		assertTrue(dbFolder.isDirectory());

		try (Connection check = DriverManager.getConnection("jdbc:derby:" + dbFolder);
				Statement st = check.createStatement()) {
			// Rows with TABLETYPE 'T' are user tables only, leaving out system tables and views,
			// so adding or dropping a table changes the expected 11.
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLETYPE = 'T'")) {
				rs.next();
				assertEquals(11, rs.getInt(1));
			}

			assertEquals(1, db.insertIntoTableUsers("S1", "Ada", "Lovelace", "Ada L", "ada", "pw", 1));
			// A second user with the login name "ada" is expected to insert no row and return 0
			// rather than throw.
			assertEquals(0, db.insertIntoTableUsers("S2", "Ann", "Other", "Ann O", "ada", "pw", 1));
			assertEquals(1, db.insertIntoTableClassPeriods("Algebra", 1, null, 0));
			int classSession = db.insertIntoTableClassSessions(1);
			// Two sessions in a row get consecutive IDs (for example 1, then 2), which shows the
			// method returns the generated key, not a row count.
			assertEquals(classSession, db.insertIntoTableClassSessions(1) - 1);
			assertEquals(1, db.insertIntoTableUserSessions(classSession, 1, 42));

			byte[] content = "document".getBytes(StandardCharsets.UTF_8);
			Resource resource = new Resource("a.tns", "application/octet-stream", content.length, "md5",
					new ByteArrayInputStream(content), new Timestamp(System.currentTimeMillis()), null);
			int resourceID = db.insertIntoTableResources(resource);
			// The generated ID is expected both as the return value and stored back on the
			// Resource.
			assertEquals(resourceID, resource.getResourceID());
			// Reading the Data column back checks that the whole stream was stored: the 8 bytes of
			// "document".
			try (ResultSet rs = st.executeQuery("SELECT Data FROM Resources WHERE ResourceID = " + resourceID)) {
				assertTrue(rs.next());
				assertArrayEquals(content, rs.getBytes(1));
			}

			int event = db.insertIntoTableClassEvents(null, classSession, "Q", resourceID, "a.tns", "/local",
					"/remote", 0, false, 1);
			assertEquals(1, event);
			assertEquals(1, db.insertIntoTableEventUsers(event, 1, null, null, 0));
			// The event-user IDs 1 and then 2 are generated keys; the same user may have two rows
			// for one event, once without and once with a resource.
			assertEquals(2, db.insertIntoTableEventUsers(event, 1, resourceID, "a.tns", 1));

			assertTrue(db.updateTableClassSessions(classSession));
			assertTrue(db.updateTableUserSessions(classSession));
			// Committed before the checks so that the separate checking connection can read the
			// EndTime values written by the two updates.
			db.commit();
			try (ResultSet rs = st.executeQuery("SELECT EndTime FROM ClassSessions WHERE ClassSessionID = "
					+ classSession)) {
				rs.next();
				assertNotNull(rs.getTimestamp(1));
			}
			// No WHERE clause is needed: only one user session was inserted, so the first row is
			// that session.
			try (ResultSet rs = st.executeQuery("SELECT EndTime FROM UserSessions")) {
				rs.next();
				assertNotNull(rs.getTimestamp(1));
			}
		}
		db.shutDown();
	}
}
