package eu.quanemex.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.quanemex.StorageComponentMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class DbQueriesTest {

	/** Adds an address to the allowed table of the settings' database, as an operator would. */
	public static void allow(String ip) throws Exception {
		try (Connection conn = DriverManager.getConnection(StorageComponentMain.DB_URL, StorageComponentMain.DB_USER, StorageComponentMain.DB_PASSWORD);
			 PreparedStatement stmt = conn.prepareStatement("MERGE INTO ALLOWED_IPS KEY(IP) VALUES (?)")) {
			stmt.setString(1, ip);
			stmt.executeUpdate();
		}
	}

	@Test
	public void listedAndUnlistedAddresses() throws Exception {
		allow("192.0.2.10");
		assertTrue(new DbQueries().checkIP("192.0.2.10"));
		assertFalse(new DbQueries().checkIP("192.0.2.11"));
	}
}
