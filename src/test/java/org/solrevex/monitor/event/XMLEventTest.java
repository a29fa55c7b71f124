/*
 * Checks how XMLEvent serialises an OpMsg. The status decides between start and end events and the
 * argument direction. Service EPRs are typed xs:string, and the timestamp is shifted by the clock
 * offset registered for the receiver host. toFile writes indented XML and rejects unusable targets
 * with specific exception types.
 */
package org.solrevex.monitor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLEventTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call takes a fresh progressive ID; a null receiver host means no offset lookup.
	 */
	private static XMLEvent event(OpMsg.STATUS status, String receiverhost) {
		Argument[] args = { new Argument("ip", Argument.DATA_TYPE.STRING, "192.0.2.7"), new Argument("authorized", Argument.DATA_TYPE.BOOLEAN, "true") };
		return new XMLEvent(XMLEvent.getProgressiveEventID(), new Date(), new OpMsg("access_control", 9L, status, args),
				new Entity("client", "192.0.2.7", 1234), new Entity("eHealthService", "192.0.2.1", 80), new Entity("captor", "192.0.2.1", 80), receiverhost);
	}

	private static long timestamp(XMLEvent e) {
		// A negative value is allowed so that a large negative offset still parses.
		Matcher m = Pattern.compile("<Timestamp>(-?\\d+)</Timestamp>").matcher(e.getXMLString());
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void requestAndResponseEvents() {
		String req = event(OpMsg.STATUS.REQUEST_PARSED, null).getXMLString();
		assertFalse(req.contains("\n"));
		assertTrue(req.contains("<EventTypeID>ServiceOperationCallStartEvent</EventTypeID>"));
		assertTrue(req.contains("<Status>REQUEST_PARSED</Status>"));
		assertTrue(req.matches(".*<ArgName>ip</ArgName>\\s*<ArgType>string</ArgType>\\s*<Direction>IN</Direction>\\s*<Value>192.0.2.7</Value>.*"));
		assertTrue(req.contains("<OperationName>access_control</OperationName>"));

		String resp = event(OpMsg.STATUS.RESPONSE_GENERATED, null).getXMLString();
		assertTrue(resp.contains("<EventTypeID>ServiceOperationCallEndEvent</EventTypeID>"));
		assertTrue(resp.contains("<Status>RESPONSE_GENERATED</Status>"));
		// A response event carries no IN arguments; every argument becomes OUT.
		assertFalse(resp.contains("<Direction>IN</Direction>"));
		assertTrue(resp.matches(".*<ArgName>authorized</ArgName>\\s*<ArgType>boolean</ArgType>\\s*<Direction>OUT</Direction>\\s*<Value>true</Value>.*"));
	}

	@Test
	public void serviceEprIsTypedAsString() throws Exception {
		Entity client = new Entity("client", "192.0.2.7", 1234, null, null, "http://192.0.2.7/epr");
		String xml = new XMLEvent(1L, new Date(), new OpMsg("access_control", 9L, OpMsg.STATUS.REQUEST_PARSED, new Argument[0]), client, client, client).getXMLString();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Namespace awareness is needed for the "*" namespace lookup and getAttributeNS; one
		// entity in three roles is expected to give exactly two serviceEPR elements.
		NodeList eprs = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagNameNS("*", "serviceEPR");
		assertEquals(2, eprs.getLength());
		for (int i = 0; i < eprs.getLength(); i++)
			assertEquals("xs:string", ((Element) eprs.item(i)).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type"));
	}

	@Test
	public void clockOffsetOfReceiverHost() {
		// NTPParamList is static, so this offset stays registered for the rest of the run.
		NTPParamList.setNTPParam("skewed-host", new NTPParam(-1000000000L, 0.5));
		long before = System.currentTimeMillis();
		long shifted = timestamp(event(OpMsg.STATUS.REQUEST_PARSED, "skewed-host"));
		long unknown = timestamp(event(OpMsg.STATUS.REQUEST_PARSED, "unknown-host"));
		long after = System.currentTimeMillis();
		// An offset of -1000000000 is added in milliseconds: a clock reading of T gives T -
		// 1000000000, bracketed by the readings before and after. An unregistered host is not
		// shifted.
		assertTrue(shifted >= before - 1000000000L && shifted <= after - 1000000000L);
		assertTrue(unknown >= before && unknown <= after);
	}

	@Test
	public void toFileWritesIndentedXml() throws Exception {
		File f = tmp.newFile("event.xml");
		event(OpMsg.STATUS.REQUEST_PARSED, null).toFile(f);
		String written = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(written.startsWith("<?xml"));
		assertTrue(written.contains("\n    <EventID>"));
	}

	@Test
	public void toFileRefusesBadFiles() throws Exception {
		XMLEvent e = event(OpMsg.STATUS.REQUEST_PARSED, null);
		assertRefused(e, null, IllegalArgumentException.class);
		// A missing file is refused with FileNotFoundException, so toFile does not create the
		// target.
		assertRefused(e, new File(tmp.getRoot(), "missing.xml"), FileNotFoundException.class);
		assertRefused(e, tmp.newFolder("dir"), IllegalArgumentException.class);
		File readOnly = tmp.newFile("readonly.xml");
		readOnly.setWritable(false);
		// For a user who can write read-only files anyway, the last check is skipped, not failed.
		Assume.assumeFalse("the file stays writable for this user", readOnly.canWrite());
		assertRefused(e, readOnly, IllegalArgumentException.class);
	}

	private static void assertRefused(XMLEvent e, File f, Class<? extends Exception> expected) throws Exception {
		// fail() throws an AssertionError, which is not an Exception, so it escapes the catch.
		// Classes are compared exactly, so a subclass of the expected exception fails.
		try {
			e.toFile(f);
			fail("accepted " + f);
		} catch (Exception ex) {
			assertEquals(expected, ex.getClass());
		}
	}
}
