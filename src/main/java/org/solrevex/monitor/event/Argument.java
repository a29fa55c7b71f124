/*
 * Holds one named operation argument for event messages, with its type kept as the lowercase name
 * of a DATA_TYPE constant and its value as text.
 */
package org.solrevex.monitor.event;

public class Argument {

	public enum DATA_TYPE{INT, DOUBLE, STRING, BOOLEAN, LONG};
	
	//--------- FIELDS --------------------
	private String name = null;
	private String type = null;
	private String value = null;
	/**
	 * No shown code sets struct, so for arguments built here getArgument returns null.
	 */
	private Argument[] struct = null;
	private String argType = null;
	
	//---------- CONSTRUCTOR ---------------
	public Argument(String name, DATA_TYPE type, String value) { 
		this.name = name;
		// For example, DATA_TYPE.STRING is stored as string.
		this.type = type.toString().toLowerCase();
		this.value = value; 
		this.argType = "SIMPLE";
	}
	
	//---------- METHODS ---------------
	public String getArgType() { return this.argType; }
	public String getType() { return this.type; }
	public String getName() { return this.name; }
	public String getValue() { return this.value; }
	public Argument[] getArgument() { return this.struct; }
	public Argument getArgumentAt(int i) { return this.struct[i]; }
}
