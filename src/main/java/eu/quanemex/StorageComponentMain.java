package eu.quanemex;

import com.drarimex.publishformatedevent.Sender;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * The storage component's settings, read once from storagecomponent.properties, and its log.
 */
public class StorageComponentMain {

	private static final String SETTINGS_FILE = "storagecomponent.properties";

	/** Evidence capture switch: each service call is published as a monitoring event. */
	public static boolean CUMULUS_EVENTS_CAPTOR;
	/** Search-criteria switch: when off, UtilsDB hands out no criteria. */
	public static boolean ENABLE_SEARCH_CRITERIA;
	public static String DB_URL;
	public static String DB_USER;
	public static String DB_PASSWORD;

	static {
		try {
			Properties props = Sender.loadPropertiesFile(SETTINGS_FILE);
			CUMULUS_EVENTS_CAPTOR = Boolean.parseBoolean(props.getProperty("cumulus_events_captor"));
			ENABLE_SEARCH_CRITERIA = Boolean.parseBoolean(props.getProperty("enable_search_criteria"));
			DB_URL = props.getProperty("db_url");
			DB_USER = props.getProperty("db_user");
			DB_PASSWORD = props.getProperty("db_password");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static void scLog(String level, String message) {
		System.out.println(new Date() + " [" + level + "] " + message);
	}

	public static void logException(Exception e) {
		scLog("ERROR", e.toString());
	}
}
