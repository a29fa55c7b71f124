/*
 * Stand-in for the XMPP pub/sub messaging library's PubSubMessage, which no registry serves.
 */
package org.slasoi.common.messaging.pubsub;

public class PubSubMessage {

	private String channelName;
	private String payload;

	public PubSubMessage(String channelName, String payload) {
		this.channelName = channelName;
		this.payload = payload;
	}

	public String getChannelName() { return this.channelName; }

	public String getPayload() { return this.payload; }
}
