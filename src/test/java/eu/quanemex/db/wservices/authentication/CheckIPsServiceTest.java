/*
 * Starts the webapp in an embedded Jetty on a free port, seeds one allowed address, and posts SOAP
 * requests to the CheckIPs service over HTTP. It then reads the evidence events as files in the
 * channel folder under pubsub.dir. Publishing runs on the listener's thread pool, so events are
 * polled with a deadline, and absence is checked only after a pause. Server, URL and the
 * StorageComponentMain switches are static and shared: each test starts with an empty channel, and
 * the capture switch is reset afterwards. Two tests drive CallableRequestEvidence and
 * CallableResponseEvidence directly with a hand-built CXF message.
 */
package eu.quanemex.db.wservices.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarimex.publishformatedevent.CallableRequestEvidence;
import com.drarimex.publishformatedevent.CallableResponseEvidence;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.server.context.WSServletContextListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The webapp of src/main/webapp in a servlet container, called over HTTP; the events are read
 * where the pub/sub stand-in puts them.
 */
public class CheckIPsServiceTest {

	/**
	 * Seeded into ALLOWED_IPS before the server starts, so the service should answer true for it.
	 */
	private static final String ALLOWED = "192.0.2.20";
	/**
	 * With pubsub.dir unset the parent is null and the folder resolves against the working
	 * directory.
	 */
	private static final File CHANNEL = new File(System.getProperty("pubsub.dir"), "storage-component-evidence");
	private static Server server;
	private static String url;

	@BeforeClass
	public static void startWebapp() throws Exception {
		// MERGE with KEY(IP) inserts or updates, so a database kept from an earlier run raises no
		// duplicate-key error.
		try (Connection conn = DriverManager.getConnection(StorageComponentMain.DB_URL, StorageComponentMain.DB_USER, StorageComponentMain.DB_PASSWORD);
			 PreparedStatement stmt = conn.prepareStatement("MERGE INTO ALLOWED_IPS KEY(IP) VALUES (?)")) {
			stmt.setString(1, ALLOWED);
			stmt.executeUpdate();
		}
		// Port 0 lets the system choose a free port; the real one is read from the connector once
		// the server has started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the webapp share the test's classes, so the static switches
		// and DB_URL the tests change, and the listener's pool, are the ones the service uses.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/services/CheckIPs";
	}

	@AfterClass
	public static void stopWebapp() throws Exception {
		server.stop();
	}

	@Before
	public void emptyChannel() {
		// listFiles returns null until the channel folder exists, which the loop guards against.
		File[] old = CHANNEL.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
	}

	@After
	public void restoreSwitch() {
		StorageComponentMain.CUMULUS_EVENTS_CAPTOR = true;
	}

	/**
	 * Posts the operation with fixed uuid, op and Signature values, and sends the Sender headers
	 * only when senderIp is non-null. It asserts status 200 and returns the response body.
	 */
	private static String call(String op, String ip, String sessionId, String senderIp) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml");
		if (senderIp != null) {
			conn.setRequestProperty("Sender-IP", senderIp);
			conn.setRequestProperty("Sender-Port", "5050");
		}
		// The values are concatenated unescaped, so ip and sessionId must not contain XML markup.
		String body = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:c='http://authentication.wservices.db.quanemex.eu/'><soap:Body>"
				+ "<c:" + op + "><c:ipAddress>" + ip + "</c:ipAddress><c:Operation_Session_ID>" + sessionId + "</c:Operation_Session_ID>"
				+ "<c:uuid>u</c:uuid><c:op>read</c:op><c:Signature>s</c:Signature></c:" + op + "></soap:Body></soap:Envelope>";
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		assertEquals(200, conn.getResponseCode());
		return read(conn.getInputStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	/** Waits for the thread pool to publish n events and returns them in publishing order. */
	private static List<String> events(int n) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		String[] names;
		// list() is null while the folder is missing; the loop waits until at least n files are
		// present.
		while ((names = CHANNEL.list()) == null || names.length < n) {
			// Once the 10-second deadline has passed this fails, reporting how many events did
			// arrive.
			assertTrue("events published: " + (names == null ? 0 : names.length), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		// Names are zero-padded numbers, so text order is publishing order, e.g. 00000009.xml
		// sorts before 00000010.xml.
		Arrays.sort(names);
		List<String> events = new ArrayList<String>();
		for (String name : names)
			events.add(new String(Files.readAllBytes(new File(CHANNEL, name).toPath()), "UTF-8"));
		// Fails if more than n events have appeared in the meantime.
		assertEquals(n, events.size());
		return events;
	}

	private static void assertNothingPublished() throws Exception {
		// Publishing is asynchronous, so "nothing published" can only be judged after a grace
		// period.
		Thread.sleep(500);
		String[] names = CHANNEL.list();
		assertEquals(0, names == null ? 0 : names.length);
	}

	private static boolean hasArg(String event, String name, String direction, String value) {
		// String.matches must match the whole event and "." skips line breaks, so this needs
		// single-line events; the dots in an address match any character.
		return event.matches(".*<ArgName>" + name + "</ArgName>\\s*<ArgType>\\w+</ArgType>\\s*<Direction>" + direction + "</Direction>\\s*<Value>" + value + "</Value>.*");
	}

	@Test
	public void serviceStarts() throws Exception {
		String wsdl = read(new URL(url + "?wsdl").openStream());
		assertTrue(wsdl.contains("<wsdl:operation name=\"acceptIpResponse\">"));
		assertTrue(wsdl.contains("<wsdl:operation name=\"acceptIpRequest\">"));
		// The pool is created by contextInitialized and is shut down only when the context is
		// destroyed.
		assertFalse(WSServletContextListener.getThreadpool().isShutdown());
	}

	@Test
	public void verdictWithEndEvent() throws Exception {
		// Session ID 42 is expected as OperationID, and the Sender headers as the receiver's IP
		// and port.
		assertTrue(call("acceptIpResponse", ALLOWED, "42", "127.0.0.1").contains(">true</return>"));
		String event = events(1).get(0);
		assertTrue(event.contains("<EventTypeID>ServiceOperationCallEndEvent</EventTypeID>"));
		assertTrue(event.contains("<OperationName>access_control</OperationName>"));
		assertTrue(event.contains("<OperationID>42</OperationID>"));
		assertTrue(event.contains("<Status>RESPONSE_GENERATED</Status>"));
		assertTrue(hasArg(event, "ip", "OUT", ALLOWED));
		assertTrue(hasArg(event, "authorized", "OUT", "true"));
		assertTrue(event.matches(".*<Receiver>\\s*<name>client</name>\\s*<ip>127.0.0.1</ip>\\s*<port>5050</port>.*"));
		// The channel is not emptied between the calls, so the second event is the later-numbered
		// file, at index 1.
		assertTrue(call("acceptIpResponse", "192.0.2.21", "43", "127.0.0.1").contains(">false</return>"));
		assertTrue(hasArg(events(2).get(1), "authorized", "OUT", "false"));
	}

	@Test
	public void failedDatabaseCheckRefuses() throws Exception {
		String dbUrl = StorageComponentMain.DB_URL;
		// IFEXISTS=TRUE stops H2 from creating a database at this path, so opening it fails; the
		// service is expected to answer false, not a fault. The finally block restores the URL for
		// the other tests.
		StorageComponentMain.DB_URL = "jdbc:h2:./no/such/dir/db;IFEXISTS=TRUE";
		try {
			assertTrue(call("acceptIpResponse", ALLOWED, "44", "127.0.0.1").contains(">false</return>"));
			assertTrue(hasArg(events(1).get(0), "authorized", "OUT", "false"));
		} finally {
			StorageComponentMain.DB_URL = dbUrl;
		}
	}

	@Test
	public void requestEvidence() throws Exception {
		call("acceptIpRequest", ALLOWED, "45", "127.0.0.1");
		String event = events(1).get(0);
		assertTrue(event.contains("<EventTypeID>ServiceOperationCallStartEvent</EventTypeID>"));
		assertTrue(event.contains("<Status>REQUEST_PARSED</Status>"));
		assertTrue(hasArg(event, "ip", "IN", ALLOWED));
		// Clears the first event so that the next check sees only what the second call publishes.
		emptyChannel();
		// The call still gets 200, but with a non-numeric session ID no event may appear.
		call("acceptIpRequest", ALLOWED, "not-a-number", "127.0.0.1");
		assertNothingPublished();
	}

	@Test
	public void fallbackClientWithoutSenderHeader() throws Exception {
		call("acceptIpResponse", ALLOWED, "46", null);
		assertTrue(events(1).get(0).matches(".*<Receiver>\\s*<name>client</name>\\s*<ip>1.1.1.1</ip>\\s*<port>1111</port>.*"));
	}

	@Test
	public void captureOff() throws Exception {
		// With capture off the verdict is still returned, but neither operation publishes
		// anything.
		StorageComponentMain.CUMULUS_EVENTS_CAPTOR = false;
		assertTrue(call("acceptIpResponse", ALLOWED, "47", "127.0.0.1").contains(">true</return>"));
		call("acceptIpRequest", ALLOWED, "48", "127.0.0.1");
		assertNothingPublished();
	}

	/** A message as CXF hands it on, holding the HTTP request with the client's headers. */
	private static Message message() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Sender-IP", "127.0.0.1");
		headers.put("Sender-Port", "5050");
		Message message = new MessageImpl();
		// The proxy answers getHeaderNames with the map's keys and any other method by looking up
		// its first argument in the map, so only header-name lookups give sensible results. The
		// key is where CXF keeps the servlet request.
		message.put("HTTP.REQUEST", Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getHeaderNames") ? Collections.enumeration(headers.keySet()) : headers.get(args[0])));
		return message;
	}

	/** The one event of the operation among those published. */
	private static String event(List<String> events, String opName) {
		String found = null;
		for (String event : events) {
			if (event.contains("<OperationName>" + opName + "</OperationName>")) {
				// A second event with the same operation name fails the test.
				assertNull(found);
				found = event;
			}
		}
		assertNotNull(opName, found);
		return found;
	}

	@Test
	public void otherRequestEvidence() throws Exception {
		// Both sends publish in no fixed order, so events are matched by operation name, not by
		// position; 50 is the operation ID.
		CallableRequestEvidence evidence = new CallableRequestEvidence(message(), 50);
		evidence.sendLoginEvidence("alice");
		evidence.sendSSLEvidence();
		List<String> events = events(2);
		assertTrue(hasArg(event(events, "login"), "userId", "IN", "alice"));
		assertTrue(hasArg(event(events, "httpsCall"), "format", "IN", "SSL-TLS"));
	}

	@Test
	public void otherResponseEvidence() throws Exception {
		CallableResponseEvidence evidence = new CallableResponseEvidence(message(), 51);
		evidence.sendLoginEvidence("alice", "admin");
		// The parameters and query are expected as OUT arguments of an executeQuery event.
		evidence.sendSQLInjEvidence("id=1", "SELECT 1");
		List<String> events = events(2);
		assertTrue(hasArg(event(events, "login"), "userId", "OUT", "alice"));
		assertTrue(hasArg(event(events, "login"), "userRole", "OUT", "admin"));
		assertTrue(hasArg(event(events, "executeQuery"), "parameters", "OUT", "id=1"));
		assertTrue(hasArg(event(events, "executeQuery"), "query", "OUT", "SELECT 1"));
	}
}
