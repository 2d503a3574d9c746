/*
 * Decodes chat, channel and notice replies by the unsigned low byte of the command, with the
 * status byte available to each case. List and record replies are stored in public arrays and
 * fields, most of them with a has- flag for polling. Chat lines and notices go straight to UI
 * singletons: SlotMenu, MessageBar, MessageTicker, NoticeBar and EffectManager. sendRequest and
 * sendAction build outgoing packets for the inherited send.
 */
package unnamed;

public final class ChatPacket extends Connection2 {

	public ChatPacket(int index) {
		super(238);
	}

	@Override
	public final void decode(Packet stream) {
		byte status = stream.getStatus();
		switch (stream.getCommand() & 255) {
			case 1 :
				// The status and the whole stream are passed to the ScriptTable constructor, which
				// parses the body.
				block = new ScriptTable(status, stream);
				hasBlock = true;
				break;

			case 17 :
				handleChat(stream);
				break;

			case 19 :
				noticeName = stream.readString();
				hasChatSender = true;
				break;

			case 35 :
				friendCount = stream.readByte();
				// friendCount sizes both arrays, and each entry is read as a flag byte followed by
				// a name.
				friendFlags = new byte[friendCount];
				friendNames = new String[friendCount];
				for (int i = 0; i < friendCount; ++i) {
					friendFlags[i] = stream.readByte();
					friendNames[i] = stream.readString();
				}

				hasFriend = true;
				break;

			case 7 :
				chatId = stream.readInt();
				chatType = stream.readByte();
				chatIds = new int[chatType];
				chatNames = new String[chatType];
				chatTexts = new String[chatType];
				// chatType doubles as the entry count. Each entry starts with a byte that is
				// skipped before the id, name and text.
				for (byte r = 0; r < chatType; ++r) {
					stream.readByte();
					chatIds[r] = stream.readInt();
					chatNames[r] = stream.readString();
					String s = stream.readString();
					chatTexts[r] = s;
				}

				hasBlockInfo = true;
				break;

			case 21 :
				senderCount = stream.readByte();
				senderTypes = new byte[senderCount];
				senderNames = new String[senderCount];
				senderTexts = new String[senderCount];
				for (int t = 0; t < senderCount; ++t) {
					senderTypes[t] = stream.readByte();
					senderNames[t] = stream.readString();
					senderTexts[t] = stream.readString();
				}

				break;

			case 23 :
				senderMode = status;
				// The item record is present only on status 0, but hasSender is raised regardless.
				if (status == 0) {
					senderItem = InventoryItem.parse(stream);
				}
				hasSender = true;
				break;

			case 25 :
				handleChannel(stream);
				break;

			case 37 :
				messageText = stream.readString();
				hasMessage = true;
				break;

			case 33 :
				friendText = stream.readString();
				// Reply 33 stores friendText yet raises the same hasMessage flag as reply 37.
				hasMessage = true;
				break;

			case 39 :
				noticeType = status;
				noticeText = stream.readString();
				hasNotice = true;
				break;

			case 49 :
				// The count here is a short, so this list can hold more entries than the
				// byte-counted lists.
				short v = stream.readShort();
				messageNames = new String[v];
				messageFlags = new byte[v];
				messageValues = new byte[v];
				for (int q = 0; q < v; ++q) {
					messageNames[q] = stream.readString();
					messageFlags[q] = stream.readByte();
					messageValues[q] = stream.readByte();
				}
				break;

			case 5 :
				// Layout: a type byte, a skipped byte, a sender id int, a name, a message, then an
				// int passed to MenuItem as its last argument.
				byte type = stream.readByte();
				stream.readByte();
				int stampA = stream.readInt();
				String name = stream.readString();
				String msg = stream.readString();
				int lour = stream.readInt();
				MenuItem startItem = new MenuItem(type, stampA, name, msg, "", SlotMenu.getInstance().getWidth(), lour);
				SlotMenu.getInstance().addItem(type, startItem);
				// Type 0 lines go to the ticker. Other types reach the bar only when a setting is
				// 0: the per-type setting on status 0, or setting B on status 1. Other statuses
				// never reach the bar.
				if (type == 0) {
					MessageTicker.getInstance().addLine(msg);
				} else {
					boolean showInBar = false;
					if (status == 0) {
						showInBar = MenuScreen.getSettingForType(type) == 0;
					} else if (status == 1) {
						showInBar = MenuScreen.getSettingB() == 0;
					}

					if (showInBar) {
						StringBuffer sb = new StringBuffer();
						// The tier title is wrapped in corner brackets ahead of the message, so a
						// title T and a message hi give 『T』hi.
						sb.append("\u300E").append(TierInfo.getTitle(type)).append("\u300F");
						sb.append(msg);
						MenuItem item = new MenuItem(type, stampA, name, sb.toString(), "", MessageBar.getInstance().getWidth(), lour);
						MessageBar.getInstance().add(item);
					}
				}

				if (status == 0) {
					// On status 0, a type 3 or 4 line from someone other than the local player
					// hides the NoticeBar for type 3 or marks it pending for type 4. On status 1
					// only setting B decides.
					if ((type == 3 || type == 4) && stampA != Battlefield.getInstance().getPlayer().getId()) {
						if (type == 3) {
							NoticeBar.getInstance().setHidden(true);
						} else {
							NoticeBar.getInstance().setPending(true);
						}
					}
				} else if (status == 1) {
					if (MenuScreen.getSettingB() == 0) {
						NoticeBar.getInstance().setHidden(true);
					}
				}

				break;

			case 4 :
				String line4 = stream.readString();
				// A status of 0 or below consumes the line without showing it.
				if (status > 0) {
					MessageTicker.getInstance().addLine(line4);
				}

				break;

			case 41 :
				MessageTicker.getInstance().addLine(stream.readString());
				break;
		}
	}

	/**
	 * Sends command 0x26 with an int id.
	 */
	public final void sendRequest(int id) {
		Packet stream = new Packet();
		stream.setStatus((byte) 0);
		stream.setCommand(38);
		stream.writeInt(id);
		send(stream);
	}

	// Kind 2 queues a chat task, kind 0 repeats the line in the ticker, any other kind shows a dialog.
	private static void handleChannel(Packet stream) {
		String msg = stream.readString();
		byte kind = stream.readByte();
		byte selection = stream.readByte();
		byte dialogParam = stream.readByte();
		byte style = stream.readByte();
		byte repeat = stream.readByte();
		if (kind == 2) {
			ChatMessageTask msgTask = new ChatMessageTask((byte) 1, -1, "", msg, "", SlotMenu.getInstance().getWidth(), 0xFFFFFF, false);
			TaskQueue.getInstance().addTask(msgTask);
		} else if (kind == 0) {
			for (int r = 0; r < repeat; ++r) {
				MessageTicker.getInstance().addLine(msg);
			}
		} else if (dialogParam == 0) {
			if (style == 0) {
				Dialog startPanel = Dialog.createTextPanel(msg);
				startPanel.setSelection(selection);
				EffectManager.getInstance().addEffect(startPanel);
			} else if (style == 1) {
				Dialog startPanel = Dialog.createTipPanel(msg);
				startPanel.setSelection(selection);
				EffectManager.getInstance().addEffect(startPanel);
			}
		} else if (dialogParam > 0) {
			if (style == 0) {
				Dialog messageDialog = Dialog.createMessageDialog(msg, dialogParam);
				EffectManager.getInstance().addEffect(messageDialog);
			} else if (style == 1) {
				Dialog optionDialog = Dialog.createOptionDialog(msg, dialogParam);
				EffectManager.getInstance().addEffect(optionDialog);
			}
		}
	}

	private static void handleChat(Packet stream) {
		byte entryCount = stream.readByte();
		// Each entry is a skipped byte, a sender id, a name, a text and an int colour. It is added
		// plainly to SlotMenu and with a tier-title prefix to MessageBar.
		for (int r = 0; r < entryCount; ++r) {
			stream.readByte();
			int senderId = stream.readInt();
			String name = stream.readString();
			String text = stream.readString();
			int color = stream.readInt();
			StringBuffer lineBuf = new StringBuffer();
			lineBuf.append(text);
			MenuItem lineItem = new MenuItem((byte) 3, senderId, name, lineBuf.toString(), "", SlotMenu.getInstance().getWidth(), color);
			SlotMenu.getInstance().addItem(3, lineItem);
			StringBuffer buf = new StringBuffer();
			buf.append("\u300E").append(TierInfo.getTitle((byte) 3)).append("\u300F");
			buf.append(text);
			String formatted = buf.toString();
			MenuItem item = new MenuItem((byte) 3, senderId, name, formatted, "", MessageBar.getInstance().getWidth(), color);
			MessageBar.getInstance().add(item);
		}

		// SlotMenu is marked dirty once, after the loop, and only when at least one entry was
		// read.
		if (entryCount > 0) {
			SlotMenu.getInstance().markDirty(true);
		}
	}

	public boolean hasBlock;
	public ScriptTable block;
	public boolean hasBlockInfo;
	public int chatId;
	public byte chatType;
	public int[] chatIds;
	public String[] chatNames;
	public String[] chatTexts;
	public boolean hasChatSender;
	public byte senderCount;
	public byte[] senderTypes;
	public String[] senderNames;
	public String[] senderTexts;
	public boolean hasSender;
	public byte senderMode;
	public InventoryItem senderItem;
	public byte friendCount;
	public byte[] friendFlags;
	public String[] friendNames;
	public boolean hasFriend;
	public String friendText;
	public boolean hasMessage;
	public String messageText;
	public String[] messageNames;
	public byte[] messageFlags;
	public byte[] messageValues;
	public boolean hasNotice;
	public String noticeText;
	public byte noticeType;
	public String noticeName;

	/**
	 * Sends command 0x03; the remaining fields are only written when channel is not 1.
	 */
	public final void sendAction(byte sub, byte channel, byte extra, byte shop, int targetId) {
		Packet stream = new Packet();
		stream.setCommand(3);
		stream.setStatus(sub);
		stream.writeByte(channel);
		// Channel 1 sends the channel byte alone. Other channels call setBody with six bytes and
		// then write extra, shop and targetId.
		if (channel != 1) {
			stream.setBody(new byte[6]);
			stream.writeByte(extra);
			stream.writeByte(shop);
			stream.writeInt(targetId);
		}
		send(stream);
	}
}
