/*
 * Stand-in for the XMPP pub/sub messaging library's PubSubFactory, which no registry serves.
 * Every manager it makes is the folder-backed bus of the stand-in PubSubManager.
 */
package org.slasoi.common.messaging.pubsub;

import java.util.Properties;

public class PubSubFactory {

	public static PubSubManager createPubSubManager(Properties props) {
		return new PubSubManager();
	}
}
