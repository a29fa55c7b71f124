/*
 * Holds one service operation's name, numeric ID, stage in the request/response cycle and
 * arguments, which XMLEvent turns into a monitoring event; the constructor takes all four and the
 * getters only read them back.
 */
package org.solrevex.monitor.event;

public class OpMsg {

	/**
	 * The tests show that REQUEST_PARSED yields a start event with IN arguments and
	 * RESPONSE_GENERATED yields an end event with OUT arguments.
	 */
	public enum STATUS{REQUEST_CHANNEL, REQUEST_PARSED, RESPONSE_GENERATED, RESPONSE_CHANNEL};
	
	//--------- FIELDS --------------------
	private String opName = null;
	private Long opID = null;
	private STATUS status = null;
	private Argument[] args = null;
	
	//---------- CONSTRUCTOR ---------------
	public OpMsg(String opName, long opID, STATUS status, Argument[] args) { 
		this.opName = opName;
		this.opID = opID;
		this.status = status;
		this.args = args;
	}
	
	//---------- METHODS ---------------
	public String getopName() { return this.opName; }
	public Long getopID() { return this.opID; }
	public STATUS getopStatus() { return this.status; }
	public String getopStatusString() { return this.status.name(); }
	public int getArgsLength() { return this.args.length; }
	public Argument getArgIn(int i) { return this.args[i]; }
}
