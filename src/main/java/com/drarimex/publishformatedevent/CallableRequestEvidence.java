/*
 * Request-side evidence: the constructor makes the header-derived caller the "client" sender and
 * the service the receiver, and each public send method passes an operation name and one string
 * argument to sendEvidence, which tags the message REQUEST_PARSED and queues its publication on
 * the servlet thread pool.
 */
package com.drarimex.publishformatedevent;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.server.context.WSServletContextListener;

import java.util.concurrent.FutureTask;

import org.apache.cxf.message.Message;
import org.solrevex.monitor.event.Argument;
import org.solrevex.monitor.event.Entity;
import org.solrevex.monitor.event.OpMsg;

public class CallableRequestEvidence extends CallableBaseEvidence{
		
	public CallableRequestEvidence(Message message, long opID){
		super(message, opID, "REQUEST");
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			StorageComponentMain.scLog("DEBUG", "Creating sender: IP: " + sender_ip + ":" + sender_port + " ...");
			sender = new Entity("client", sender_ip, sender_port);
			StorageComponentMain.scLog("DEBUG", "Creating receiver: IP: " + eHealthService_ip + ":" + eHealthService_port + " ..."); 
			receiver = new Entity("eHealthService", eHealthService_ip, eHealthService_port);
		}
	}

	/**
	 * Overwrites args and opmsg on every call; newTask() copies opmsg first, so back-to-back sends
	 * each publish their own message.
	 */
	private void sendEvidence(String op, String argName, String argValue){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[1];
			args[0] = new Argument(argName, Argument.DATA_TYPE.STRING, argValue);
			opmsg = new OpMsg(op, opID, OpMsg.STATUS.REQUEST_PARSED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}
	}
		
	public void sendSSLEvidence(){
		sendEvidence("httpsCall", "format", "SSL-TLS");
	}
	
	public void sendLoginEvidence(String userIdValue){
		sendEvidence("login", "userId", userIdValue);

	}
	
	public void sendSQLInjEvidence(String userIdValue){
		sendEvidence("sql", "userId", userIdValue);
	}

	/**
	 * The operation name comes from the caller instead of being fixed.
	 */
	public void sendPermissionEvidence(String ev_name, String userIdValue){
		sendEvidence(ev_name, "userId", userIdValue);
	}
	
	/**
	 * The value is published under the argument name "ip".
	 */
	public void sendAccessControlEvidence(String userIdValue){
		sendEvidence("access_control", "ip", userIdValue);
	}
}
