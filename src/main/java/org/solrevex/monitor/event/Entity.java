/*
 * Describes one party of an event by name, address and port, plus an optional user ID, process ID
 * and service endpoint. XMLEvent reads these getters to fill its Notifier, Sender and Receiver
 * elements.
 */
package org.solrevex.monitor.event;

public class Entity {

	private String entityName = null;
	private String entityIPAddress = null;
	private Long entityPort = null;
	private Long entityUserID = null;
	private Long entityProcessID = null;
	private String entityServiceEPR = null;
	
	public Entity( String name, String ipAddress, long port ) {  this(name, ipAddress, port, null, null, null); }
	
	/**
	 * Name and address are required; UserID and processID arrive as text and must parse as longs,
	 * so "42" becomes 42 while non-numeric text throws NumberFormatException.
	 */
	public Entity(String name, String ipAddress, long port, String UserID, String processID, String serviceEPR) {
		if (name == null)
			throw new NullPointerException("The Entity name cannot be null");
		if (ipAddress == null)	
			throw new NullPointerException("The Entity ipAddress cannot be null");
		
		this.entityName = name;
		this.entityIPAddress = ipAddress;
		// The port is boxed from a primitive, so getPort is never null for an Entity built here.
		this.entityPort = port;
		if (UserID != null)
			this.entityUserID = Long.valueOf(UserID);
		if (processID != null)
			this.entityProcessID = Long.valueOf(processID);
		this.entityServiceEPR = serviceEPR;		
	}
	
	public String getName() { return this.entityName; }
	
	public String getServiceEPR() { return this.entityServiceEPR; }

	public String getIPAddress() { return this.entityIPAddress; }
	
	public Long getPort() { return this.entityPort; }
	
	public Long getUserID() { return this.entityUserID; }
	
	public Long getProcessID() { return this.entityProcessID; }
}
