/*
 * Turns one service exchange into a monitoring event and publishes it over pub/sub. The
 * constructor works only when StorageComponentMain.CUMULUS_EVENTS_CAPTOR is set: it fixes the
 * captor entity and reads the caller's address from the Sender-IP and Sender-Port headers, which
 * subclass constructors turn into sender and receiver. A subclass send method stores an OpMsg in
 * opmsg and queues newTask(), whose run calls call(OpMsg) to wrap the message in an XMLEvent and
 * publish its XML on the configured channel.
 */
package com.drarimex.publishformatedevent;

import eu.quanemex.StorageComponentMain;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServletRequest;

import org.apache.cxf.message.Message;
import org.solrevex.monitor.event.Argument;
import org.solrevex.monitor.event.Entity;
import org.solrevex.monitor.event.OpMsg;
import org.solrevex.monitor.event.XMLEvent;
import org.slasoi.common.messaging.pubsub.Channel;
import org.slasoi.common.messaging.pubsub.PubSubFactory;
import org.slasoi.common.messaging.pubsub.PubSubManager;
import org.slasoi.common.messaging.pubsub.PubSubMessage;

public class CallableBaseEvidence implements Callable<Object>{	
	protected Argument[] args;
	protected OpMsg opmsg;
	/**
	 * sender and receiver are set only by subclass constructors; eventCaptor is set here.
	 */
	protected Entity eventCaptor, sender, receiver;
	protected HttpServletRequest httpReq;
	protected long opID;
	protected String eHealthService_ip;
	protected Long eHealthService_port;
	protected String sender_ip;
	protected Long sender_port;
	protected String req_resp;
	
	public CallableBaseEvidence(Message message, long vopID, String req_resp){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			try {
				this.req_resp = req_resp;
				// Without a request under this key, httpReq is null and the header read below
				// throws, leaving sender_ip null and sender_port at 1111.
				httpReq = (HttpServletRequest) message.get("HTTP.REQUEST");
				this.opID = vopID;
				eHealthService_ip = "203.0.113.10";
				eHealthService_port = 80L;
				StorageComponentMain.scLog("DEBUG", "Creating event captor: IP: " + eHealthService_ip + ":" + eHealthService_port + " ...");
				eventCaptor = new Entity("eHealthService", eHealthService_ip, eHealthService_port);
				StorageComponentMain.scLog("DEBUG", "Getting values from header ...");
				try {
					List<String> list = Collections.list(httpReq.getHeaderNames());
					for(String value:list){
						StorageComponentMain.scLog("DEBUG", "HEADER REQ: " + value + ": " + httpReq.getHeader(value));
					}
					// A missing or blank Sender-IP selects the fallback pair; a present IP with a
					// missing or non-numeric Sender-Port makes parseLong throw, and the catch
					// keeps the header IP and sets port 1111.
					if((httpReq.getHeader("Sender-IP")) != null && (!httpReq.getHeader("Sender-IP").trim().equals(""))) {
						sender_ip = httpReq.getHeader("Sender-IP");
						sender_port = Long.parseLong(httpReq.getHeader("Sender-Port"));
					} else {
						StorageComponentMain.scLog("ERROR", "header values are null!!");
						sender_ip = "1.1.1.1";
						sender_port = 1111L;
					}
				} catch (Exception e) {
					StorageComponentMain.logException(e);
					if (sender_port == null) sender_port = 1111L;
				}
			} catch (Exception e) {
				StorageComponentMain.logException(e);
			}
		}
	}
	
	/**
	 * The task for the thread pool keeps the message set now, so that a later send on this object
	 * does not replace it before the pool runs the task.
	 */
	protected FutureTask<Object> newTask() {
		final OpMsg msg = opmsg;
		return new FutureTask<Object>(() -> call(msg));
	}

	/**
	 * Runs on the caller's thread with whatever opmsg holds at this moment, not a snapshot.
	 */
	public Object call() throws Exception {
		return call(opmsg);
	}

	private Object call(OpMsg opmsg) throws Exception {
		StorageComponentMain.scLog("DEBUG", "Executing call " + req_resp + " [thread] ...");

		// Each call draws a new progressive event ID and stamps the current time.
		XMLEvent pMsg = new XMLEvent(XMLEvent.getProgressiveEventID(), new Date(), opmsg, sender, receiver, eventCaptor);
		String msgBody = pMsg.getXMLString();
		StorageComponentMain.scLog("DEBUG", msgBody);
		
		StorageComponentMain.scLog("DEBUG", req_resp + " (ID: " + opID + ") evidence is captured and formatted "); 
		
        PubSubManager pubSubManager = null;
        try {        	
        	//loads the pubsubmanager properties 
        	Properties props = Sender.loadPubSubManagerProperties(); 

        	String channelName = props.getProperty("channel");
        	props.remove("props");
        	String xmppResource = props.getProperty("xmpp_resource");
        	// Appends the sender port to the XMPP resource, e.g. resource "captor" with sender
        	// port 8080 becomes "captor#8080".
        	xmppResource += "#" + sender_port;
        	props.remove("xmpp_resource");
        	props.setProperty("xmpp_resource", xmppResource);
        	// A new manager is made per event and closed in finally, so no connection outlives one
        	// publish.
        	pubSubManager = PubSubFactory.createPubSubManager(props); 	    
        	if(!pubSubManager.isChannel(channelName)) pubSubManager.createChannel(new Channel(channelName));
        	PubSubMessage msg = new PubSubMessage(channelName, msgBody);
        	pubSubManager.publish(msg);
            StorageComponentMain.scLog("DEBUG", req_resp + " (ID: " + opID + ") evidence is published "); 
        } catch(Exception e){
        	StorageComponentMain.scLog("ERROR", req_resp + " (ID: " + opID + ") evidence publishing is failed due to the exception: "+e.getMessage());
        	StorageComponentMain.logException(e);
        } finally {
        	if (pubSubManager != null) pubSubManager.close();
        }
 
		return null;
	}

}
