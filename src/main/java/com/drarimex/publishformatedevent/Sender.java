package com.drarimex.publishformatedevent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Sender{

	
	/**
	 * Loads a properties file.
	 */
	public static Properties loadPropertiesFile(String filePath) throws IOException{
		Properties props = new Properties(); 
		
		//loads the configuration file
		//normally each property entry has the following form:
    	// entry=value
		// the file is read through the class loader so it is also found inside the jar
    	ClassLoader classLoader = Sender.class.getClassLoader();		        
    	try (InputStream in = classLoader.getResourceAsStream(filePath)) {
    		props.load(in);
    	}
    	
    	
		return props;
	}
	

	
	/**
	 * Loads the properties for the pub/sub manager
	 */
	public static Properties loadPubSubManagerProperties() throws IOException{
		String PUBSUBMANAGER_CONF_FILE = "sender.properties";
		Properties props = loadPropertiesFile(PUBSUBMANAGER_CONF_FILE);
		props.setProperty("pubsub", "xmpp");	
		return props;
	}
	

	
  
}
