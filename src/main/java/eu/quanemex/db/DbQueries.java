package eu.quanemex.db;

import eu.quanemex.StorageComponentMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Queries on the storage component's database. The settings' URL runs schema.sql when the
 * database is opened, so the tables exist on first use.
 */
public class DbQueries {

	/**
	 * True when the address is in the table of allowed addresses.
	 */
	public boolean checkIP(String ip) throws SQLException {
		try (Connection conn = DriverManager.getConnection(StorageComponentMain.DB_URL, StorageComponentMain.DB_USER, StorageComponentMain.DB_PASSWORD);
			 PreparedStatement stmt = conn.prepareStatement("SELECT 1 FROM ALLOWED_IPS WHERE IP = ?")) {
			stmt.setString(1, ip);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}
}
