/*
 * Records access-control evidence around an IP check. The request half only emits evidence, while
 * the response half asks DbQueries whether the address is allowed and reports that verdict with
 * it. Both halves send evidence only when StorageComponentMain.CUMULUS_EVENTS_CAPTOR is set, tie
 * it to the current CXF message through PhaseInterceptorChain, and log any failure instead of
 * throwing it.
 */
package eu.quanemex.db.wservices.authentication;

import com.drarimex.publishformatedevent.CallableRequestEvidence;
import com.drarimex.publishformatedevent.CallableResponseEvidence;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.db.DbQueries;

import org.apache.cxf.phase.PhaseInterceptorChain;

public class CheckIPs {

	public void acceptIpRequest(String ipAddress,String Operation_Session_ID,String uuid, String op, String Signature)
	{
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			try {
				StorageComponentMain.scLog("DEBUG", "[" + Operation_Session_ID + "] CUMULUS: RequestEvidence call [1-1-accessControl] ...");
				// Operation_Session_ID must parse as a long; otherwise the exception is logged and
				// no evidence is sent.
				CallableRequestEvidence reqEv = new CallableRequestEvidence(PhaseInterceptorChain.getCurrentMessage(), Long.parseLong(Operation_Session_ID));
				reqEv.sendAccessControlEvidence(ipAddress);
				StorageComponentMain.scLog("DEBUG", "[" + Operation_Session_ID + "] CUMULUS: Message sent [1-2-accessControl]");
			} catch (Exception ex) {
				StorageComponentMain.logException( ex );
			}
		}
	}

	public String acceptIpResponse(String ipAddress,String Operation_Session_ID,String uuid, String op, String Signature)
	{
		// Starts as false, so a failed or throwing lookup denies the address, and the evidence
		// reports that same denial.
		String allowed = "false";
		try {
			if (new DbQueries().checkIP(ipAddress))
				allowed = "true";
		}
		catch(Exception ex) {
			StorageComponentMain.logException( ex );
		}
		if (StorageComponentMain.CUMULUS_EVENTS_CAPTOR) {
			try {
				StorageComponentMain.scLog("DEBUG", "[" + Operation_Session_ID + "] CUMULUS: ResponseEvidence call [1-1-accessControl] ...");
				CallableResponseEvidence respEv = new CallableResponseEvidence(PhaseInterceptorChain.getCurrentMessage(), Long.parseLong(Operation_Session_ID));
				respEv.sendAccessControlEvidence(ipAddress, Boolean.parseBoolean(allowed));
				StorageComponentMain.scLog("DEBUG", "[" + Operation_Session_ID + "] CUMULUS: Message sent [1-2-accessControl]");
			} catch (Exception ex) {
				StorageComponentMain.logException( ex );
			}
		}
		return allowed;
	}
}
