package unnamed;

// Receiving partner of PacketSender: reads packets from the socket and hands them to PacketRouter.
public final class PacketReader implements Runnable {
	private SocketClient client;
	private boolean started;
	protected boolean stopped;

	public PacketReader(SocketClient client) {
		this.client = client;
	}

	// called every game tick (PacketRouter.startSession): the thread starts once the link is open
	public final void restart() {
		if(!this.started && !this.stopped) {
			this.started = true;
			new Thread(this).start();
		}
	}

	public final void run() {
		while(!this.stopped && this.client.connected) {
			Packet packet = new Packet();
			try {
				this.client.receivePacket(packet);
			} catch (Exception e) {
				// read error or end of stream: the link is lost
				if(!this.stopped) {
					this.client.abort();
				}
				return;
			}

			// data arrived: the link is alive and no reply is awaited any more (SocketClient.checkTimeout)
			this.client.connectTime = System.currentTimeMillis();
			this.client.state = 0;

			try {
				PacketRouter.dispatchPacket(packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
