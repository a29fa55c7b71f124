/*
 * Stand-in for the XMPP pub/sub messaging library's PubSubManager, which no registry serves.
 * Instead of an XMPP server it uses a folder anyone can read: each channel is a folder under
 * the folder named by the system property pubsub.dir (default: pubsub under java.io.tmpdir),
 * and each published message is one new file in its channel's folder, numbered in publishing
 * order.
 */
package org.slasoi.common.messaging.pubsub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class PubSubManager {

	private static final File ROOT = new File(System.getProperty("pubsub.dir", new File(System.getProperty("java.io.tmpdir"), "pubsub").getPath()));

	public boolean isChannel(String channelName) {
		return new File(ROOT, channelName).isDirectory();
	}

	public void createChannel(Channel channel) throws IOException {
		Files.createDirectories(new File(ROOT, channel.getName()).toPath());
	}

	public void publish(PubSubMessage message) throws IOException {
		if (!isChannel(message.getChannelName()))
			throw new IOException("No such channel: " + message.getChannelName());
		File channelDir = new File(ROOT, message.getChannelName());
		synchronized (PubSubManager.class) {
			for (int n = channelDir.list().length + 1; ; n++) {
				try {
					Files.write(new File(channelDir, String.format("%08d.xml", n)).toPath(),
							message.getPayload().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
					return;
				} catch (FileAlreadyExistsException e) {
					// taken by another publisher: try the next number
				}
			}
		}
	}

	public void close() {
	}
}
