/*
 * Keeps one static map from host name to NTPParam shared by every caller; storing a host again
 * replaces its earlier entry.
 */
package org.solrevex.monitor.event;

import java.util.HashMap;

public class NTPParamList {
	
	private static HashMap<String, NTPParam> ntpParams = new HashMap<String, NTPParam>();
	
	public static void setNTPParam(String host, NTPParam param) { ntpParams.put(host, param); }
	
	public static NTPParam getNTPParam(String host) { return ntpParams.get(host); }
	
	/**
	 * A host with no entry, including a null host unless one was stored under null, yields 0, so
	 * XMLEvent then applies no offset.
	 */
	public static long getClockOffset(String host) {
		long val = 0;
		if (ntpParams.containsKey(host)) {
			NTPParam param = ntpParams.get(host);
			val = param.getClockOffset();
		}
		return val;
	}
	
	public static double getTripDelay(String host) {
		double val = 0;
		if (ntpParams.containsKey(host)) {
			NTPParam param = ntpParams.get(host);
			val = param.getTripDelay();
		}
		return val;
	}
	
	
}
