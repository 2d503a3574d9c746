/*
 * Decodes system and battle-session replies and sends battle commands. Notices become prompts on
 * the notice bar or lines on the message ticker. A session start in case 23 resets every battle
 * field, shows the game canvas and hands the parsed scene to the battle screen. Turn data, action
 * results, summaries and group info are kept in fields with ready flags that the battle code
 * polls. Outgoing methods use command codes from 4096 to 4148.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Form;

public final class SystemPacket extends Connection2 {
	public byte mode;
	public InventoryItem[] teamBattleInfo;
	public byte[] groupFlags;
	public byte actionType;
	public String actionText;
	public int timeLimit;
	private boolean pending;
	private AnimationData idInfo;
	public ResourceTable actionResult;
	public boolean actionResultReady;
	public boolean summaryReady;
	public StageInfoPanel summary;
	public boolean turnEnded;

	public SystemPacket(int command) {
		super(16);
		this.mode = 1;
		// mode starts at 1, and an actionType of -1 marks that no action has been received.
		this.actionType = -1;
	}

	public final void decode(Packet packet) {
		byte flag = packet.getStatus();
		int type;
		switch (type = packet.getCommand() & 255) {
			case 1: {
				String playerName = packet.readString();
				byte professionId = packet.readByte();
				int level = packet.readInt();
				byte moneyType = packet.readByte();
				int moneyValue = packet.readInt();
				StringBuffer moneyAmount = new StringBuffer();
				// Type 0 is shown as whole units of 10000 with the gold label, so 25000 shows as
				// 2. Type 1 is shown raw with the card label, and other types give empty text.
				if (moneyType == 0) {
					moneyAmount.append(new StringBuffer().append(moneyValue
							/ 10000).append(UiMessages.gold).toString());
				} else if (moneyType == 1) {
					moneyAmount.append(new StringBuffer().append(moneyValue)
							.append(UiMessages.cardLabel).toString());
				}
				// A zero amount uses the prompt without text. Status 1 picks prompt kind 2, and
				// any other status picks kind 3.
				if (moneyValue == 0) {
					if (flag == 1) {
						NoticeBar.getInstance().enqueue(
								Dialog.createPrompt((byte) 2, playerName,
										professionId, level));
						return;
					}
					NoticeBar.getInstance().enqueue(
							Dialog.createPrompt((byte) 3, playerName,
									professionId, level));
					return;
				}
				if (flag == 1) {
					NoticeBar.getInstance().enqueue(
							Dialog.createPromptWithText((byte) 2, playerName,
									professionId, level, moneyAmount.toString()));
					return;
				}
				NoticeBar.getInstance().enqueue(
						Dialog.createPromptWithText((byte) 3, playerName,
								professionId, level, moneyAmount.toString()));
				return;
			}
			case 5: {
				String chatMsg = packet.readString();
				// Cases 5, 17, 19 and 21 behave alike: the string is always read, and only a
				// positive status adds it to the ticker.
				if (flag > 0) {
					MessageTicker.getInstance().addLine(chatMsg);
					return;
				}
				break;
			}
			case 17: {
				String chatMsg = packet.readString();
				if (flag > 0) {
					MessageTicker.getInstance().addLine(chatMsg);
					return;
				}
				break;
			}
			case 19: {
				String chatMsg = packet.readString();
				if (flag > 0) {
					MessageTicker.getInstance().addLine(chatMsg);
					return;
				}
				break;
			}
			case 21: {
				String chatMsg = packet.readString();
				if (flag > 0) {
					MessageTicker.getInstance().addLine(chatMsg);
					return;
				}
				break;
			}
			case 23: {
				((Form) CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
				// Every per-session field is cleared before the new scene is read, so nothing from
				// an earlier battle survives into it.
				SystemPacket self = this;
				this.actionResult = null;
				self.summary = null;
				self.summaryReady = false;
				self.actionResultReady = false;
				self.turnEnded = false;
				self.pending = false;
				self.idInfo = null;
				self.mode = -1;
				self.teamBattleInfo = null;
				self.groupFlags = null;
				self.actionType = -1;
				self.actionText = null;
				BattleScreen.reset();
				GameMap.getInstance();
				// The scene is parsed only after BattleScreen.reset, then set as the screen view
				// before the audio state changes.
				SceneData compound = SceneData.read(packet);
				BattleScreen.getInstance().setScreenView(compound);
				AudioManager.getInstance().setState((byte) 3);
				return;
			}
			case 25:
				this.actionResult = new ResourceTable();
				this.actionResult.read(packet);
				this.actionResultReady = true;
				return;
			case 33:
				this.idInfo = AnimationData.read(packet);
				// pending stays true until setTurnDataReady clears it. getTurnData returns the
				// parsed data.
				this.pending = true;
				return;
			case 35:
				this.turnEnded = true;
				return;
			case 37:
				this.summary = StageInfoPanel.read(packet);
				this.summaryReady = true;
				return;
			case 39: {
				byte value = packet.readByte();
				BattleScreen.getInstance().markActed(value);
				return;
			}
			case 41:
				if (flag > 0) {
					// The string is consumed only when the status is positive and is not kept.
					packet.readString();
				}
				return;
			case 49:
				return;
			case 51: {
				// The mode comes from the status. The group flags follow the time limit only when
				// the mode is 1.
				this.mode = flag;
				byte groupCount = packet.readByte();
				this.teamBattleInfo = new InventoryItem[groupCount];
				for (int index = 0; index < groupCount; index++) {
					this.teamBattleInfo[index] = InventoryItem.parse(packet);
				}
				this.timeLimit = packet.readInt();
				if (this.mode == 1) {
					byte flagCount = packet.readByte();
					this.groupFlags = new byte[flagCount];
					for (int index = 0; index < flagCount; index++) {
						this.groupFlags[index] = packet.readByte();
					}
					return;
				}
				break;
			}
			case 53:
				// The action type comes from the status, and only type 1 carries text.
				if ((this.actionType = flag) == 1) {
					this.actionText = packet.readString();
					break;
				}
				break;
		}
	}

	public final void sendActionRequest(byte type, short level, byte flag,
			byte mode) {
		Packet packet;
		(packet = new Packet()).setCommand(4148);
		packet.setStatus(type);
		// The body is a 1, the level short, then the flag byte for type 0 or the mode byte for
		// type 1.
		packet.writeByte((byte) 1);
		packet.writeShort(level);
		switch (type) {
			case 0:
				packet.writeByte(flag);
				break;
			case 1:
				packet.writeByte(mode);
				break;
		}
		this.send(packet);
	}

	public final void sendPairRequest(byte direction, byte limit) {
		Packet packet;
		(packet = new Packet()).setCommand(4118);
		// A fixed two-byte body: direction, then limit.
		packet.setBody(new byte[2]);
		packet.writeByte(direction);
		packet.writeByte(limit);
		this.send(packet);
	}

	public final void answerChallenge(byte flag, byte targetId) {
		Packet packet;
		(packet = new Packet()).setStatus(flag);
		packet.setCommand(4098);
		packet.setBody(new byte[1]);
		packet.writeByte(targetId);
		this.send(packet);
	}

	public final void sendValueRequest(byte flag, int value) {
		Packet packet;
		(packet = new Packet()).setCommand(4096);
		packet.setStatus(flag);
		// A four-byte body holding the int value.
		packet.setBody(new byte[4]);
		packet.writeInt(value);
		this.send(packet);
	}

	public final void sendAction(byte mode1, short target1, byte value1,
			byte mode2, short target2, byte value2) {
		Packet packet;
		(packet = new Packet()).setCommand(4120);
		// Two mode bytes, plus 3 bytes (a short and a byte) for each mode of 1 or 2. For example
		// mode1 = 1 and mode2 = 0 give 5 bytes.
		int payloadSize = 2;
		if (mode1 == 1 || mode1 == 2) {
			payloadSize += 3;
		}
		if (mode2 == 1 || mode2 == 2) {
			payloadSize += 3;
		}
		packet.setBody(new byte[payloadSize]);
		packet.writeByte(mode1);
		if (mode1 == 1 || mode1 == 2) {
			packet.writeShort(target1);
			packet.writeByte(value1);
		}
		packet.writeByte(mode2);
		if (mode2 == 1 || mode2 == 2) {
			packet.writeShort(target2);
			packet.writeByte(value2);
		}
		this.send(packet);
	}

	public final void requestTurn() {
		Packet packet;
		(packet = new Packet()).setCommand(4128);
		this.send(packet);
	}

	public final void clearTurnData() {
		// Drops the turn data but leaves the pending flag unchanged.
		this.idInfo = null;
	}

	public final boolean hasTurnData() {
		return this.pending;
	}

	public final void setTurnDataReady(boolean value) {
		// Clears pending, so hasTurnData reports false until the next case 33 reply.
		this.pending = false;
	}

	public final AnimationData getTurnData() {
		return this.idInfo;
	}

	public final void finish() {
		Packet packet;
		(packet = new Packet()).setCommand(4134);
		this.send(packet);
	}

	public final void sendSelection(byte kind, byte amount) {
		Packet packet;
		(packet = new Packet()).setStatus((byte) 0);
		packet.setCommand(4144);
		// Sent as command 4144 with status 0 and the amount as the single body byte.
		packet.writeByte(amount);
		this.send(packet);
	}
}
