/*
 * Response-side evidence, mirroring the request class with the roles swapped: the service is the
 * sender and the header-derived caller is the "client" receiver. Each send method, only when the
 * captor flag is set, builds its own argument array, wraps it in an OpMsg marked
 * RESPONSE_GENERATED with this object's opID, and queues newTask() on the servlet thread pool, so
 * publication happens asynchronously.
 */
package com.drarimex.publishformatedevent;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.server.context.WSServletContextListener;

import java.util.concurrent.FutureTask;

import org.apache.cxf.message.Message;
import org.solrevex.monitor.event.Argument;
import org.solrevex.monitor.event.Entity;
import org.solrevex.monitor.event.OpMsg;

public class CallableResponseEvidence extends CallableBaseEvidence{
	public CallableResponseEvidence(Message message, long opID){
		super(message, opID, "RESPONSE");
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			StorageComponentMain.scLog("DEBUG", "Creating sender: IP: " + eHealthService_ip + ":" + eHealthService_port + " ...");
			sender = new Entity("eHealthService", eHealthService_ip, eHealthService_port);
			StorageComponentMain.scLog("DEBUG", "Creating receiver: IP: " + sender_ip + ":" + sender_port + " ..."); 
			receiver = new Entity("client", sender_ip, sender_port);
		}
	}
	
	public void sendSSLEvidence(){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[1];
			args[0] = new Argument("format", Argument.DATA_TYPE.STRING, "SSL-TLS");
			opmsg = new OpMsg("httpsCall", opID, OpMsg.STATUS.RESPONSE_GENERATED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}
	}
	
	/**
	 * Unlike the request side, the response login event also carries the user's role as a second
	 * argument.
	 */
	public void sendLoginEvidence(String userIdValue, String userRol){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[2];
			args[0] = new Argument("userId", Argument.DATA_TYPE.STRING, userIdValue);
			args[1] = new Argument("userRole", Argument.DATA_TYPE.STRING, userRol);
			opmsg = new OpMsg("login", opID, OpMsg.STATUS.RESPONSE_GENERATED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}
	}
	
	/**
	 * The response event is named "executeQuery" and carries the parameters and the query text,
	 * while the request side uses "sql" with a user id.
	 */
	public void sendSQLInjEvidence(String params, String sql_query){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[2];
			args[0] = new Argument("parameters", Argument.DATA_TYPE.STRING, params);
			args[1] = new Argument("query", Argument.DATA_TYPE.STRING, sql_query);
			opmsg = new OpMsg("executeQuery", opID, OpMsg.STATUS.RESPONSE_GENERATED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}		
	}
	
	/**
	 * As on the request side, the caller picks the event name; the response adds whether access
	 * was authorized.
	 */
	public void sendPermissionEvidence(String ev_name, String userIdValue, boolean authorized){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[2];
			args[0] = new Argument("userId", Argument.DATA_TYPE.STRING, userIdValue);
			// Booleans are sent as the strings "true" or "false" with the BOOLEAN type tag.
			args[1] = new Argument("authorized", Argument.DATA_TYPE.BOOLEAN, Boolean.toString(authorized));
			opmsg = new OpMsg(ev_name, opID, OpMsg.STATUS.RESPONSE_GENERATED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}
	}
	
	/**
	 * Records the checked address and the decision; with authorized false the second argument is
	 * authorized="false".
	 */
	public void sendAccessControlEvidence(String ip, boolean authorized){
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			args = new Argument[2];
			args[0] = new Argument("ip", Argument.DATA_TYPE.STRING, ip);
			args[1] = new Argument("authorized", Argument.DATA_TYPE.BOOLEAN, Boolean.toString(authorized));
			opmsg = new OpMsg("access_control", opID, OpMsg.STATUS.RESPONSE_GENERATED, args);
			FutureTask sendEvidenceTask = newTask();
			WSServletContextListener.getThreadpool().execute(sendEvidenceTask);
		}
	}
}
