/*
 * Holds a clock offset and a trip delay for one host; NTPParamList keeps one per host name.
 */
package org.solrevex.monitor.event;

public class NTPParam {
	
	/**
	 * XMLEvent adds this offset to the current time in milliseconds.
	 */
	private long clockOffset;
	private double tripDelay;

	public NTPParam(long clockOffset, double tripDelay){
		this.clockOffset = clockOffset;
		this.tripDelay = tripDelay;
	}

	public long getClockOffset() {
		return this.clockOffset;
	}

	public void setClockOffset(long clockOffset) {
		this.clockOffset = clockOffset;
	}

	public double getTripDelay() {
		return this.tripDelay;
	}

	public void setTripDelay(double tripDelay) {
		this.tripDelay = tripDelay;
	}
	
	
}
