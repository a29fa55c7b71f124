/*
 * Builds one service-operation event as a DOM document and its serialized text, both at
 * construction time, from an OpMsg, three Entity objects and a message timestamp. The constructor
 * first looks up a clock offset for the receiver host in NTPParamList, then runs
 * generateXMLDocument before generateXMLString, which serializes the finished xmlDoc. The tree
 * holds an EventID, an EventContext with times, notifier, sender and receiver, and an EventPayload
 * with the operation and its simple arguments. Callers read the text flattened onto one line or
 * write it to an existing file.
 */
package org.solrevex.monitor.event;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLEvent allows to create a probe message in XML format and facilitates the interaction 
 * with the data structures needed in order to build a valid XML.
 */
public class XMLEvent {
						
	//--------- FIELDS --------------------
	private static long progressiveEventID = 20; //starting value
	private static final String XML_VERSION = "1.0";
	private static final String XML_ENCODING = "UTF-8";
	/**
	 * Used for CollectionTime and ReportTime; it has no zone designator or milliseconds, so times
	 * read in the JVM default zone.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private long eventID_v = 0;		
	private Date msgTimeStamp = null;				
	/**
	 * Both are filled once by the constructor and only read afterwards by getXMLString and toFile.
	 */
	private Document xmlDoc = null;
	private String xmlStr = null;	
	private Entity sender_v = null;
	private Entity receiver_v = null;
	private Entity eSource_v = null;
	private OpMsg operationMsg_v = null;
	/**
	 * Milliseconds added to the current time for the Timestamp element only.
	 */
	private long clockOffset = 0;
	
	/**
	 * Passes a null receiver host, so clockOffset is 0 unless an entry was stored under a null
	 * host.
	 */
	public XMLEvent( Long eventID_v, Date pTimeStamp, OpMsg operationMsg_v,
					 Entity sender_v, Entity receiver_v, Entity eSource_v) { this( eventID_v, pTimeStamp, operationMsg_v, sender_v, receiver_v, eSource_v, null ); }
	
	public XMLEvent( Long eventID_v, Date pTimeStamp, OpMsg operationMsg_v,
					 Entity sender_v, Entity receiver_v, Entity eSource_v, String receiverhost )  {
		//init fields
		this.msgTimeStamp = pTimeStamp;
		// The Long is unboxed here, so a null event ID throws NullPointerException.
		this.eventID_v = eventID_v;
		this.operationMsg_v = operationMsg_v;
		this.sender_v = sender_v;
		this.receiver_v = receiver_v;
		this.eSource_v = eSource_v;
		
		// Must precede generateXMLDocument, which reads clockOffset for the Timestamp element.
		clockOffset = NTPParamList.getClockOffset( receiverhost );
		
		// Build the document instance, then the string version
		generateXMLDocument();
		generateXMLString();
	}
	
	//---------- METHODS ---------------
	
	public String getXMLString() {
		
		// Newlines and tabs become spaces while indentation spaces remain, so for example "<a>\n
		// <b>" becomes "<a>     <b>".
		String flatXmlStr = xmlStr.replaceAll("\n", " ");
	    flatXmlStr = flatXmlStr.replaceAll("\t", " ");	    
		return flatXmlStr; 
	}
	
	/**
	 * Checks in order that the file is given, exists, is a regular file and is writable, so it
	 * only overwrites an existing file and never creates one; the indented, unflattened xmlStr is
	 * what gets written.
	 */
	public void toFile(File aFile) throws FileNotFoundException, IOException {
	    if (aFile == null) {
	      throw new IllegalArgumentException("File should not be null.");
	    }
	    if (!aFile.exists()) {
	      throw new FileNotFoundException ("File does not exist: " + aFile);
	    }
	    if (!aFile.isFile()) {
	      throw new IllegalArgumentException("Should not be a directory: " + aFile);
	    }
	    if (!aFile.canWrite()) {
	      throw new IllegalArgumentException("File cannot be written: " + aFile);
	    }

	    // use buffering
	    Writer output = new BufferedWriter( new FileWriter(aFile) );
	    try {
	      //FileWriter always assumes default encoding is OK!
	      output.write( xmlStr );
	    }
	    finally {
	      // Closing in finally releases the file even if write fails, and flushes the buffered
	      // text.
	      output.close();
	    }	     
	 }	
		
	/**
	 * Builds the tree top-down, attaching each child once it is filled; the append order here is
	 * the element order in the output.
	 */
	private void generateXMLDocument() {

		// Helper vars
		DateFormat timeStampFormat = new SimpleDateFormat (DATE_TIME_FORMAT);		

		try { 
			// A failure here is only printed and leaves xmlDoc null, so the first createElement
			// below throws out of the constructor.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactoryImpl.newInstance();
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			xmlDoc = docBuilder.newDocument();
		} catch( Exception e ) {
			System.out.println( "Error " + e );
		}

		//<!-- <Event> -->
		Element event = xmlDoc.createElement("Event");
		// The default namespace is set as an ordinary attribute, so it appears in the serialized
		// text while the DOM elements themselves carry no namespace.
		event.setAttribute("xmlns", "http://www.slaatsoi.org/eventschema");
			//<!-- <EventID> -->
			Element eventID = xmlDoc.createElement("EventID");

				//<!-- <ID> -->
				Element event_id = xmlDoc.createElement("ID");
				event_id.appendChild( xmlDoc.createTextNode(String.valueOf(eventID_v)) );
				eventID.appendChild(event_id);

				//<!-- <EventTypeID> -->
				Element eventType_id = xmlDoc.createElement("EventTypeID");
				String eventType = null;
				String argsDirection = null;
				// Both request statuses give a start event with IN arguments and both response
				// statuses an end event with OUT arguments; for example REQUEST_CHANNEL gives
				// ServiceOperationCallStartEvent and IN. A status matching no case leaves both
				// null.
				switch( operationMsg_v.getopStatus() ) {
					case REQUEST_CHANNEL: eventType = "ServiceOperationCallStartEvent"; argsDirection = "IN"; break;
					case REQUEST_PARSED: eventType = "ServiceOperationCallStartEvent"; argsDirection = "IN"; break;
					case RESPONSE_GENERATED: eventType = "ServiceOperationCallEndEvent"; argsDirection = "OUT"; break;
					case RESPONSE_CHANNEL: eventType = "ServiceOperationCallEndEvent"; argsDirection = "OUT"; break;
				}
				eventType_id.appendChild( xmlDoc.createTextNode( eventType ) );
				eventID.appendChild(eventType_id);

			event.appendChild(eventID);

			//<!--  <EventContext> -->
			Element eventContext = xmlDoc.createElement("EventContext");

				//<!--  <Time> -->
				Element eventTime = xmlDoc.createElement( "Time" );

					Date now = new Date(); 
					// Taken at build time, not from msgTimeStamp; for example a current time of
					// 1000 with an offset of -200 gives a Timestamp of 800.
					long nowLong = now.getTime() + clockOffset;
					//Timestamp
					Element timestamp = xmlDoc.createElement( "Timestamp" );
					timestamp.appendChild(xmlDoc.createTextNode(String.valueOf(nowLong)));
					eventTime.appendChild(timestamp);
					Element collectionTime = xmlDoc.createElement( "CollectionTime" );
					// CollectionTime and ReportTime both show the caller's pTimeStamp unshifted by
					// the clock offset.
					collectionTime.appendChild(xmlDoc.createTextNode( timeStampFormat.format( msgTimeStamp ) ));
					eventTime.appendChild(collectionTime);
					Element reportTime = xmlDoc.createElement( "ReportTime" );
					reportTime.appendChild(xmlDoc.createTextNode( timeStampFormat.format( msgTimeStamp ) ));
					eventTime.appendChild(reportTime);

				eventContext.appendChild( eventTime );

				//<!--  <Notifier> -->
				Element eventNotifier = xmlDoc.createElement( "Notifier" );

					//<!--  <Name> -->
					Element notifierName = xmlDoc.createElement( "Name" );
					// Entity's constructor rejects a null name or address, so these two text nodes
					// always have content.
					notifierName.appendChild(xmlDoc.createTextNode(eSource_v.getName()));
					eventNotifier.appendChild(notifierName);

					//<!--  <IP> -->
					Element notifierIP = xmlDoc.createElement( "IP" );
					notifierIP.appendChild(xmlDoc.createTextNode(eSource_v.getIPAddress()));
					eventNotifier.appendChild(notifierIP);

					//<!--  <port> -->
					Element notifierPort = xmlDoc.createElement( "Port" );
					// Unlike the sender and receiver fields, an empty Port element is still added
					// when no port is set.
					if (eSource_v.getPort() != null)
						notifierPort.appendChild(xmlDoc.createTextNode(eSource_v.getPort().toString()));
					eventNotifier.appendChild(notifierPort);

				eventContext.appendChild( eventNotifier );

				//<!--  <Source> -->
				Element eventSource = xmlDoc.createElement("Source");

					//<!-- <SwServiceLayerSource> -->
					Element sourceLayer = xmlDoc.createElement("SwServiceLayerSource");

						//  <Sender> -->
						Element sender = xmlDoc.createElement("Sender");

							//<name>
							if (sender_v.getName() != null) {
								// Each sender field becomes a child only when set, in the order
								// name, ip, port, userID, processID; Entity guarantees the first
								// three, so only userID and processID may be missing.
								Element s_name = xmlDoc.createElement("name");
								s_name.appendChild(xmlDoc.createTextNode(sender_v.getName()));
								sender.appendChild(s_name);
							}

							//<ip>
							if (sender_v.getIPAddress() != null) {
								Element s_ipAddress = xmlDoc.createElement("ip");
								s_ipAddress.appendChild(xmlDoc.createTextNode(sender_v.getIPAddress()));
								sender.appendChild(s_ipAddress);
							}

							//<port>
							if (sender_v.getPort() != null) {
								Element s_port = xmlDoc.createElement("port");
								s_port.appendChild(xmlDoc.createTextNode(sender_v.getPort().toString()));
								sender.appendChild(s_port);
							}
							
							//<userID>
							if (sender_v.getUserID() != null) {
								Element s_userID = xmlDoc.createElement("userID");
								s_userID.appendChild(xmlDoc.createTextNode(sender_v.getUserID().toString()));
								sender.appendChild(s_userID);
							}
							
							//<processID>
							if (sender_v.getProcessID() != null) {
								Element s_processID = xmlDoc.createElement("processID");
								s_processID.appendChild(xmlDoc.createTextNode(sender_v.getProcessID().toString()));
								sender.appendChild(s_processID);
							}

							//<serviceEPR>
							Element s_serviceEPR = xmlDoc.createElement("serviceEPR");
							// The element is appended even when empty; when set, the xs and xsi
							// prefixes are declared as plain attributes so the text carries an
							// xs:string type.
							if (sender_v.getServiceEPR() != null) {
								s_serviceEPR.setAttribute("xmlns:xs","http://www.w3.org/2001/XMLSchema");
								s_serviceEPR.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
								s_serviceEPR.setAttribute("xsi:type","xs:string");
								s_serviceEPR.appendChild(xmlDoc.createTextNode(sender_v.getServiceEPR().toString()));
							}
							sender.appendChild(s_serviceEPR);
							
							

						sourceLayer.appendChild( sender );									

						//<Receiver>
						Element receiver = xmlDoc.createElement("Receiver");

							//<name>
							if (receiver_v.getName() != null) {
								// Receiver fields follow the same order and null rules as the
								// sender's.
								Element r_name = xmlDoc.createElement("name");
								r_name.appendChild(xmlDoc.createTextNode(receiver_v.getName()));
								receiver.appendChild(r_name);
							}

							//<ip>
							if (receiver_v.getIPAddress() != null) {
								Element r_ipAddress = xmlDoc.createElement("ip");
								r_ipAddress.appendChild(xmlDoc.createTextNode(receiver_v.getIPAddress()));
								receiver.appendChild(r_ipAddress);
							}

							//<port>
							if (receiver_v.getPort() != null) {
								Element r_port = xmlDoc.createElement("port");
								r_port.appendChild(xmlDoc.createTextNode(receiver_v.getPort().toString()));
								receiver.appendChild(r_port);
							}
							
							//<userID>
							if (receiver_v.getUserID() != null) {
								Element r_userID = xmlDoc.createElement("userID");
								r_userID.appendChild(xmlDoc.createTextNode(receiver_v.getUserID().toString()));
								receiver.appendChild(r_userID);
							}
							
							//<processID>
							if (receiver_v.getProcessID() != null) {
								Element r_processID = xmlDoc.createElement("processID");
								r_processID.appendChild(xmlDoc.createTextNode(receiver_v.getProcessID().toString()));
								receiver.appendChild(r_processID);
							}

							//<serviceEPR>
							Element r_serviceEPR = xmlDoc.createElement("serviceEPR");
							// As for the sender, the xsi prefix is declared explicitly and xsi:type is written
							// as a plain attribute.
							if (receiver_v.getServiceEPR() != null) {
								r_serviceEPR.setAttribute("xmlns:xs","http://www.w3.org/2001/XMLSchema");
								r_serviceEPR.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
								r_serviceEPR.setAttribute("xsi:type","xs:string");
								r_serviceEPR.appendChild(xmlDoc.createTextNode(receiver_v.getServiceEPR().toString()));
							}
							receiver.appendChild(r_serviceEPR);

						sourceLayer.appendChild( receiver );									

					eventSource.appendChild(sourceLayer);								

				eventContext.appendChild( eventSource );

			event.appendChild(eventContext);

			//	<!--  <EventPayload> -->
			Element eventPayLoad = xmlDoc.createElement("EventPayload");

				// <InteractionEvent>
				Element interactionEvent = xmlDoc.createElement("InteractionEvent");

					// <OperationName>
					Element operationName = xmlDoc.createElement("OperationName");
					// Status is the OpMsg's own string form, not the event type chosen above.
					operationName.appendChild(xmlDoc.createTextNode(operationMsg_v.getopName()));
					interactionEvent.appendChild(operationName);

					// <OperationID>
					Element OperationID = xmlDoc.createElement("OperationID");
					OperationID.appendChild(xmlDoc.createTextNode(operationMsg_v.getopID().toString()));
					interactionEvent.appendChild(OperationID);

					// <Status>
					Element OperationStatus = xmlDoc.createElement("Status");
					OperationStatus.appendChild(xmlDoc.createTextNode(operationMsg_v.getopStatusString()));
					interactionEvent.appendChild(OperationStatus);

					// Parameters is left out entirely when there are no arguments, rather than
					// written empty.
					if (operationMsg_v.getArgsLength() > 0) {
					
					Element op_args = xmlDoc.createElement("Parameters");
					interactionEvent.appendChild(op_args);

					for (int i=0; i < operationMsg_v.getArgsLength(); i++) {

 						Element argument = xmlDoc.createElement("Argument");
 						op_args.appendChild(argument);

						// Every Argument built by the shown constructor is SIMPLE; any other kind
						// would leave an empty Argument element.
						if (operationMsg_v.getArgIn(i).getArgType() == "SIMPLE") {

 							Element argSimple = xmlDoc.createElement("Simple");
							argument.appendChild(argSimple);

							Element argName = xmlDoc.createElement("ArgName");
							argName.appendChild(xmlDoc.createTextNode(operationMsg_v.getArgIn(i).getName()));
							argSimple.appendChild(argName);

							Element argType = xmlDoc.createElement("ArgType");
							argType.appendChild(xmlDoc.createTextNode(operationMsg_v.getArgIn(i).getType()));
							argSimple.appendChild(argType);

							Element argTypeIO = xmlDoc.createElement("Direction");
							// An Argument carries no direction of its own, so each one gets the IN
							// or OUT chosen from the operation status.
							argTypeIO.appendChild(xmlDoc.createTextNode(argsDirection));
							argSimple.appendChild(argTypeIO);

							Element argValue = xmlDoc.createElement("Value");
							argValue.appendChild(xmlDoc.createTextNode(operationMsg_v.getArgIn(i).getValue()));
							argSimple.appendChild(argValue);
						}
						
						//TODO: implement other cases of struct parameters
					}
					}
					

				eventPayLoad.appendChild( interactionEvent );

			event.appendChild(eventPayLoad);

		// The root is attached last, so the document has no root element until the whole tree is
		// built.
		xmlDoc.appendChild(event);  

	}
	
	/**
	 * Serializes xmlDoc into xmlStr, declaring XML 1.0 and UTF-8 and indenting nested elements by
	 * 4; on an IOException the error is printed and xmlStr stays null.
	 */
	private void generateXMLString() {
		
		StringWriter strWriter = null;
		XMLSerializer probeMsgSerializer = null;
		OutputFormat outFormat = null;
		try {
			probeMsgSerializer = new XMLSerializer();
			strWriter = new StringWriter();
			outFormat = new OutputFormat();
			outFormat.setEncoding(XML_ENCODING);
			outFormat.setVersion(XML_VERSION);
			outFormat.setIndenting(true);
			outFormat.setIndent(4);
			probeMsgSerializer.setOutputCharStream(strWriter);
			probeMsgSerializer.setOutputFormat(outFormat);
			probeMsgSerializer.serialize(this.xmlDoc);
			this.xmlStr = strWriter.toString();
			strWriter.close();
		}
		catch(IOException ioEx) {
			System.out.println( "Error " + ioEx);
		}			
	}

	/**
	 * Synchronized so concurrent callers never share an ID; the first call returns 20, the next
	 * 21, and so on.
	 */
	public static synchronized long getProgressiveEventID() { return progressiveEventID++; }

	//main class used only to test this class
	public static void main(String[] argv) {

		Entity eventCaptor = new Entity( "EventCaptorName", "203.0.113.1", 5959 );
		Entity sender = new Entity( "client", "203.0.113.12", 8099 );
		Entity receiver = new Entity( "BookShopService", "203.0.113.1", 8080, null, null, "http://203.0.113.1:8080/ORCInventoryService/bookSale" );
		Argument[] args =new Argument[2];
		args[0] = new Argument("ShopID", Argument.DATA_TYPE.STRING, "Amazon");
		args[1] = new Argument("SaleTO", Argument.DATA_TYPE.STRING, "City");
		// REQUEST_CHANNEL makes this a start event whose two arguments are written with direction
		// IN.
		OpMsg opmsg = new OpMsg("bookSale", 6L, OpMsg.STATUS.REQUEST_CHANNEL, args );
		// Uses the six-argument constructor, so no clock offset shifts the Timestamp.
		XMLEvent pMsg = new XMLEvent( getProgressiveEventID(), new Date(), opmsg, sender, receiver, eventCaptor );
		System.out.println(pMsg.getXMLString());

	}
}
