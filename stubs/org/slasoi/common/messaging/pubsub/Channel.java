/*
 * Stand-in for the XMPP pub/sub messaging library's Channel, which no registry serves.
 */
package org.slasoi.common.messaging.pubsub;

public class Channel {

	private String name;

	public Channel(String name) {
		this.name = name;
	}

	public String getName() { return this.name; }
}
