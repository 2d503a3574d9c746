/*
 * Sends a SocketClient's outgoing packets from its own thread. The constructor marks the client
 * connecting, queues a login packet first, then starts the thread. The thread opens the connection
 * and, while the client is active and not stopped, writes one queued packet per pass or sends a
 * heartbeat when the queue is empty. It sleeps 500 ms while not connected. The static sequence
 * value is shared by all instances.
 */
package unnamed;

import java.util.Vector;

public final class PacketSender implements Runnable {
	private SocketClient client;
	private Vector queue = new Vector(3, 5);
	private int priority = 5;
	private static int sequence = 0;
	protected boolean stopped;
	public static short loginPacketType = (short)1312;

	public PacketSender(SocketClient client, boolean secure) {
		this.client = client;
		client.lastAttempt = System.currentTimeMillis();
		client.connecting = true;
		this.sendLogin(secure);
		Thread thread;
		(thread = new Thread(this)).setPriority(this.priority);
		thread.start();
	}

	public final void sendLogin(boolean secure) {
		Packet packet;
		if(secure) {
			(packet = new Packet(loginPacketType)).setBody(new byte[8]);
			packet.writeInt(PacketRouter.handler().childEnabled);
			packet.writeInt(PacketRouter.handler().chatEnabled);
			this.enqueue(packet);
		} else {
			(packet = new Packet(GameConfig.versionCode)).setBody(new byte[2]);
			packet.writeShort(GameConfig.portNumber);
			this.enqueue(packet);
		}

	}

	public final void enqueue(Packet packet) {
		this.queue.addElement(packet);
	}

	public final void run() {
		this.client.openConnection();

		while(this.client.active && !this.stopped) {
			try {
				if(this.client.connected) {
					if(this.queue.size() > 0) {
						Packet packet = null;
						if(this.queue.size() > 0) {
							// Packets are taken from the front, so they go out in the order they
							// were queued.
							packet = (Packet)this.queue.elementAt(0);
							this.queue.removeElementAt(0);
						}

						this.client.writePacket(packet);

						try {
							Thread.sleep(1L);
						} catch (Exception e) {
							;
						}
					} else {
						this.client.sendHeartbeat();

						try {
							Thread.sleep(100L);
						} catch (Exception e) {
							;
						}
					}
				} else {
					try {
						Thread.sleep(500L);
					} catch (Exception e) {
						;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public final int queueSize() {
		return this.queue.size();
	}

	public static int getSequence() {
		return sequence;
	}

	public static void setSequence(int value) {
		sequence = value;
	}
}
