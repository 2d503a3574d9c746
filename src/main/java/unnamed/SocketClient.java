package unnamed;

import com.evrabex.MainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketClient {
	public PacketSender sender;
	private PacketReader receiver;
	private StreamConnection connection;
	private DataOutputStream outputStream;
	DataInputStream inputStream;
	boolean connected = false;
	long connectTime = 0L;
	private static int connectTimeoutMs = 90000;

	private static final byte IDLE = 0;
	private static final byte READY = 1;
	byte state;
	private long readyTime = 0L;
	private static int idleTimeoutMs = 20000;
	boolean connecting;
	long lastAttempt = 0L;
	private static int reconnectTimeoutMs = 30000;
	private long lastSendTime;
	private Packet heartbeatPacket;
	boolean active;
	private boolean errored = false;
	private static boolean configLoaded = false;
	private String host;
	private boolean pendingConnect;
	private boolean pendingSecure;

	public SocketClient() {
		this.active = true;
		if(!configLoaded) {
			// conn.ini holds three timeouts in seconds, one per line
			String config = null;
			byte[] buffer = new byte[200];
			try {
				InputStream stream = ResourceLoader.getInstance().getResource("/conn.ini");
				DataInputStream dataStream = new DataInputStream(stream);
				dataStream.read(buffer);
				config = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String separator = "\r\n";
			int firstBreak = config.indexOf(separator);
			int secondBreak = config.indexOf(separator, firstBreak + 2);
			int connectSeconds = Integer.parseInt(config.substring(0, firstBreak));
			int idleSeconds = Integer.parseInt(config.substring(firstBreak + 2, secondBreak));
			int reconnectSeconds = Integer.parseInt(config.substring(secondBreak + 2).trim());
			connectTimeoutMs = connectSeconds * 1000;
			idleTimeoutMs = idleSeconds * 1000;
			reconnectTimeoutMs = reconnectSeconds * 1000;
			configLoaded = true;
		}
	}

	final void openConnection() {
		state = IDLE;
		String address = host;

		try {
			String url;
			outputStream = null;
			inputStream = null;
			url = address;
			if(!(address.substring(0, 9)).equals("socket://")) {
				url = (new StringBuffer("socket://")).append(address).toString();
			}

			this.connection = (StreamConnection)Connector.open(url, Connector.READ_WRITE, true);
			inputStream = this.connection.openDataInputStream();
			outputStream = this.connection.openDataOutputStream();
			connectTime = System.currentTimeMillis();
			this.connected = true;
			connecting = false;
			receiver = new PacketReader(this);
		} catch (Exception e) {
			connected = false;
			abort();
		}

		connecting = false;
	}

	public final void closeConnection() {
		lastAttempt = System.currentTimeMillis();
		connecting = false;

		try {
			if(sender != null) {
				sender.stopped = true;
				sender = null;
			}

			if(receiver != null) {
				receiver.stopped = true;
				receiver = null;
			}

			if(inputStream != null) {
				inputStream.close();
			}

			if(outputStream != null) {
				outputStream.close();
			}

			if(connection != null) {
				this.connection.close();
			}
		} catch (Exception e) {
			;
		} finally {
			inputStream = null;
			outputStream = null;
			this.connection = null;
			connected = false;
		}

	}

	public final void receivePacket(Packet packet) throws IOException {
		byte[] header = new byte['\u000e'];
		this.readFully(header, header.length);

		packet.setCommand(TimedNode.readShort(0, header) & '\uffff');
		int bodyLength = TimedNode.readInt(2, header);
		packet.setSequence(TimedNode.readInt(6, header));
		packet.setFlags(header[11]);
		packet.setOption(header[12]);
		packet.setStatus(header[13]);
		packet.setBody(new byte[bodyLength]);
		this.readFully(packet.getBody(), bodyLength);
	}

	private void readFully(byte[] buffer, int length) throws IOException {
		int offset;
		int count;
		for(offset = 0; offset < length; offset += count) {
			count = this.inputStream.read(buffer, offset, length - offset);
			if(count < 0) {
				throw new IOException();
			}
		}
	}

	protected final void writePacket(Packet packet) {
		try {
			DataOutputStream out = this.outputStream;
			// 14-byte header: type, body length, sequence, then four single-byte fields
			byte[] data = new byte[14 + packet.getBodyLength()];
			System.arraycopy(TimedNode.shortToBytes((short)packet.getCommand()), 0, data, 0, 2);
			if(packet.getBody() != null) {
				System.arraycopy(TimedNode.intToBytes(packet.getBodyLength()), 0, data, 2, 4);
			} else {
				System.arraycopy(TimedNode.intToBytes(0), 0, data, 2, 4);
			}

			System.arraycopy(TimedNode.intToBytes(packet.getSequence()), 0, data, 6, 4);
			data[10] = packet.getMarker();
			data[11] = packet.getFlags();
			data[12] = packet.getOption();
			data[13] = packet.getStatus();
			if(packet.getBody() != null) {
				System.arraycopy(packet.getBody(), 0, data, 14, data.length - 14);
			}

			out.write(data);
			this.outputStream.flush();
			this.lastSendTime = System.currentTimeMillis();
			if(this.state == IDLE) {
				this.readyTime = System.currentTimeMillis();
				this.state = READY;
				// after the first packet the next heartbeat goes out 5 seconds later
				this.lastSendTime = System.currentTimeMillis() - 20000L + 5000L;
			}
		} catch (Exception e) {
			this.abort();
		}

	}

	protected final void sendHeartbeat() {
		long elapsed;
		if((elapsed = System.currentTimeMillis() - this.lastSendTime) > 20000L) {
			this.heartbeatPacket = new Packet();
			this.heartbeatPacket.setCommand(242);
			this.heartbeatPacket.setSequence(PacketSender.getSequence());
			this.heartbeatPacket.setOption((byte)0);
			this.writePacket(this.heartbeatPacket);
		}
	}

	protected synchronized final void abort() {
		boolean failed = true;
		errored = failed;
		this.connected = false;
		this.connecting = false;
		this.closeConnection();
	}

	public final void open(String address, boolean secure) {
		String[] names = MainMidlet.languageNames;
		boolean remember = address.equals(names[0]) || address.equals(names[1]);
		this.startConnect(address, secure, remember);
	}

	public final boolean checkPending() {
		if(this.pendingConnect) {
			this.pendingConnect = false;
			GameSettings2.getInstance().toggleFlag();
			this.startConnect(MainMidlet.getServerHost(), this.pendingSecure, false);
			return true;
		} else {
			return false;
		}
	}

	private void startConnect(String address, boolean secure, boolean remember) {
		if(!this.connecting && !this.connected) {
			if(remember) {
				this.pendingConnect = true;
				this.pendingSecure = secure;
			}

			this.host = address;
			this.sender = new PacketSender(this, secure);
		}
	}

	// a direct connection to the game server falls back to the default server (checkPending) when it fails
	public final void setDirect(boolean secure) {
		this.pendingConnect = true;
		this.pendingSecure = secure;
	}

	public final void reopen(String address, boolean secure) {
		if(!this.connecting && !this.connected) {
			this.pendingConnect = true;
			this.pendingSecure = true;
			this.host = address;
			this.sender = new PacketSender(this, true);
		} else {
			this.host = address;
			this.sender.sendLogin(true);
		}
	}

	public final void checkTimeout() {
		long elapsed;
		if(this.connected) {
			if((elapsed = System.currentTimeMillis() - this.connectTime) >= (long)connectTimeoutMs) {
				this.abort();
				return;
			}

			if(this.state == READY && (elapsed = System.currentTimeMillis() - this.readyTime) >= (long)idleTimeoutMs) {
				this.abort();
				return;
			}
		} else {
			if(this.connecting) {
				if((elapsed = System.currentTimeMillis() - this.lastAttempt) >= (long)reconnectTimeoutMs) {
					this.abort();
				}
			}
		}
	}

	public final void setRetry(boolean failed) {
		this.errored = failed;
	}

	public final void disable() {
		boolean failed = false;
		errored = failed;
		this.active = false;
		this.connected = false;
		this.closeConnection();
	}

	public final void restartReader() {
		if(this.receiver != null) {
			this.receiver.restart();
		}

	}

	public final boolean isFailed() {
		return errored;
	}
}
