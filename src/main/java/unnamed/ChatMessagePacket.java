/*
 * Decodes server replies on channel 9 and sends two requests on it. `decode` takes the sub-command
 * from the low byte of the command and usually branches on the header status byte. Some replies
 * show text through the `MessageTicker` singleton or queue a `Dialog` on the `NoticeBar`. Others
 * add, edit or remove `TitleInfo` entries held by the `TitleManager` singleton, and three of them
 * set the static `TitleManager.defaultMode`. The rest store values in public fields and then set a
 * matching `has…` flag, so the flag only turns true after its data is in place.
 */
package unnamed;

public final class ChatMessagePacket extends Connection2
{
    /**
     * Set to true by sub 23, together with `actionKind` (that reply's status byte), and never
     * reset in this class.
     */
    public boolean hasAction;
    public byte actionKind;
    public boolean hasMode;
    public byte modeKind;
    /**
     * Wall-clock milliseconds at which sub 81 last replaced `notice`.
     */
    public long timeStamp;
    /**
     * Starts as an empty string, so `notice` is never null before the first sub 81 arrives.
     */
    public String notice;
    public boolean hasStatusText;
    public byte statusKind;
    public String statusText;
    public boolean hasName;
    private byte nameKind;
    public String nameText;
    /**
     * Stays -1 until sub 37, or sub 103 with status 0, supplies a byte.
     */
    public byte level;
    public boolean hasLevel;
    /**
     * `targetId` and `targetName` are written only by sub 97 and read back within that case.
     */
    private int targetId;
    private String targetName;
    
    /**
     * `connId` is not used; the superclass always receives 9.
     */
    public ChatMessagePacket(final int connId) {
        super(9);
        this.notice = "";
        this.level = -1;
    }
    
    public final void sendSelect(final int teamId) {
        final Packet pkt = new Packet();
        // 2386 is 9*256+82: the high byte equals the channel value passed to `super`, and the low
        // byte is sub-command 82. The body holds only `teamId`.
        pkt.setCommand(2386);
        pkt.writeInt(teamId);
        this.send(pkt);
    }
    
    @Override
    public final void decode(final Packet packet) {
        // The status is read once from the header, before any body bytes, and many cases below
        // branch on it.
        final byte kind = packet.getStatus();
        // Only the low 8 bits pick the case, so for example command 2385 (9*256+81) is handled as
        // sub 81.
        switch (packet.getCommand() & 0xFF) {
            case 1: {
                final String text = packet.readString();
                final MessageTicker ticker = MessageTicker.getInstance();
                ticker.addLine(text);
                break;
            }
            case 3: {
                final int itemType = packet.readInt();
                final String title = packet.readString();
                final byte slot1 = packet.readByte();
                final byte slot2 = packet.readByte();
                final byte slot3 = packet.readByte();
                final byte slot4 = packet.readByte();
                final int slotData = packet.readInt();
                final String extra = packet.readString();
                final NoticeBar bar = NoticeBar.getInstance();
                // The four slot bytes are read in the order slot1 to slot4 but passed as slot1,
                // slot2, slot4, slot3, followed by the `slotData` int and the trailing `extra`
                // string.
                final Dialog dialog = Dialog.createItemDialog((byte)0, itemType, title, slot1, slot2, slot4, slot3, slotData, extra);
                bar.enqueue(dialog);
                break;
            }
            case 5: {
                final String text = packet.readString();
                final MessageTicker ticker = MessageTicker.getInstance();
                ticker.addLine(text);
                break;
            }
            case 7: {
                final String text = packet.readString();
                String result = "";
                // Status 0 uses the accept template and status 1 the decline template. Any other
                // status leaves `result` empty, and an empty line is still added to the ticker.
                if (kind == 0) {
                    result = Result.fillStr(UiMessages.teamAcceptMsg, text, 0);
                }
                else if (kind == 1) {
                    result = Result.fillStr(UiMessages.teamDeclineMsg, text, 0);
                }
                MessageTicker.getInstance().addLine(result);
                break;
            }
            case 9: {
                // The entry is parsed from the body and stored in `TitleManager` before its name
                // is used in the joined message.
                final TitleInfo info = TitleInfo.read(packet);
                TitleManager.getInstance().add(info);
                final String msg = Result.fillStr(UiMessages.joinedTeamMsg, info.name, 0);
                MessageTicker.getInstance().addLine(msg);
                break;
            }
            case 17: {
                final int id = packet.readInt();
                final String msg = packet.readString();
                // The entry is looked up by id and its `description` is overwritten in place.
                final TitleInfo info = TitleManager.getInstance().findById(id);
                info.description = msg;
                break;
            }
            case 19: {
                final int id = packet.readInt();
                final int newLevel = packet.readInt();
                final TitleInfo info = TitleManager.getInstance().findById(id);
                // The second int from the body replaces the entry's `order` field.
                info.order = newLevel;
                break;
            }
            case 21: {
                final int id = packet.readInt();
                // `info` is fetched before any clearing, so when status 1 clears the list the
                // departing name is still available for the message.
                final TitleInfo info = TitleManager.getInstance().findById(id);
                // Status 2 empties the list. If `info` was found, the block below then adds an
                // empty line, because `msg` stays "" for statuses other than 0 and 1.
                if (kind == 2) {
                    TitleManager.getInstance().clear();
                }
                if (info != null) {
                    String msg = "";
                    if (kind == 0) {
                        TitleManager.getInstance().removeById(id);
                        msg = Result.fillStr(UiMessages.leftTeamMsg, info.name, 0);
                    }
                    else if (kind == 1) {
                        TitleManager.getInstance().clear();
                        msg = Result.fillStr(UiMessages.leftTeamDisbandMsg, info.name, 0);
                    }
                    MessageTicker.getInstance().addLine(msg);
                    break;
                }
                break;
            }
            case 23: {
                this.actionKind = kind;
                this.hasAction = true;
                break;
            }
            case 25: {
                final int targetId = packet.readInt();
                final TitleInfo me = TitleManager.getInstance().findActive();
                final TitleInfo targetInfo = TitleManager.getInstance().findById(targetId);
                // The leader marker moves: the currently active entry gets `typeE` 0 and the
                // target gets 1. This happens before any message is chosen.
                me.typeE = 0;
                targetInfo.typeE = 1;
                final int myId = Battlefield.getInstance().getPlayer().getId();
                String msg = "";
                // Example: with status 0, when the active entry's id equals the local player's id,
                // the "transferred to target" text names the target. Otherwise the "transferred to
                // you" text names the previous active entry.
                if (kind == 0) {
                    if (me.id == myId) {
                        msg = Result.fillStr(UiMessages.transferLeaderToMsg, targetInfo.name, 0);
                    }
                    else {
                        msg = Result.fillStr(UiMessages.leaderTransferredToYouMsg, me.name, 0);
                    }
                }
                else if (targetInfo.id == myId) {
                    msg = UiMessages.youAreLeaderMsg;
                }
                else {
                    msg = Result.fillStr(UiMessages.isLeaderMsg, targetInfo.name, 0);
                }
                MessageTicker.getInstance().addLine(msg);
                break;
            }
            case 33: {
                this.modeKind = kind;
                this.hasMode = true;
                break;
            }
            case 35: {
                final int id = packet.readInt();
                final TitleInfo info = TitleManager.getInstance().findById(id);
                if (info != null) {
                    // Status 0 removes one entry and status 1 clears the list, each appending its
                    // suffix after the name. Any other status clears the list and shows only the
                    // "you were removed" message.
                    final StringBuffer msg2 = new StringBuffer();
                    if (kind == 0) {
                        msg2.append(info.name);
                        msg2.append(UiMessages.removedFromTeamSuffix);
                        TitleManager.getInstance().removeById(info.id);
                    }
                    else if (kind == 1) {
                        msg2.append(info.name);
                        msg2.append(UiMessages.removedDisbandSuffix);
                        TitleManager.getInstance().clear();
                    }
                    else {
                        TitleManager.getInstance().clear();
                        msg2.append(UiMessages.youRemovedFromTeamMsg);
                    }
                    MessageTicker.getInstance().addLine(msg2.toString());
                    break;
                }
                break;
            }
            case 37: {
                // This reply rebuilds the whole list, so the old entries are dropped before new
                // ones are read.
                TitleManager.getInstance().clear();
                final byte onlyMode = packet.readByte();
                if (onlyMode == 1) {
                    TitleManager.defaultMode = 8;
                }
                // The body order is: mode byte, level byte, count byte, then `count` entries.
                this.level = packet.readByte();
                // `count` is a signed byte, so values from 128 to 255 read as negative and no
                // entries are added.
                for (byte count = packet.readByte(), i = 0; i < count; ++i) {
                    final TitleInfo info = TitleInfo.read(packet);
                    TitleManager.getInstance().add(info);
                }
                break;
            }
            case 65: {
                // Sub 65 is accepted but reads nothing from the body.
                break;
            }
            case 67: {
                final int itemType = packet.readInt();
                final byte slot1 = packet.readByte();
                final String title = packet.readString();
                // The body order here is int, byte, string; the type int is passed last to
                // `createInfoDialog`.
                final Dialog dialog = Dialog.createInfoDialog((byte)0, title, slot1, itemType);
                NoticeBar.getInstance().enqueue(dialog);
                break;
            }
            case 69: {
                final String text = packet.readString();
                final MessageTicker ticker = MessageTicker.getInstance();
                ticker.addLine(text);
                break;
            }
            case 71: {
                // Statuses 0 and 1 put the sender's text before a suffix, while 2 and 3 use fixed
                // messages. Any other status adds an empty line.
                final StringBuffer msg2 = new StringBuffer();
                final String text = packet.readString();
                if (kind == 0) {
                    msg2.append(text);
                    msg2.append(UiMessages.acceptedInviteSuffix);
                }
                else if (kind == 1) {
                    msg2.append(text);
                    msg2.append(UiMessages.declinedInviteSuffix);
                }
                else if (kind == 2) {
                    msg2.append(UiMessages.enemyTeamFullMsg);
                }
                else if (kind == 3) {
                    msg2.append(UiMessages.battleEndedMsg);
                }
                MessageTicker.getInstance().addLine(msg2.toString());
                break;
            }
            case 81: {
                final String text = packet.readString();
                final StringBuffer msg2 = new StringBuffer();
                // The received text gets a fixed label prefix, and the time is recorded together
                // with it.
                msg2.append(UiMessages.teamBoostLabel);
                msg2.append(text);
                this.notice = msg2.toString();
                this.timeStamp = System.currentTimeMillis();
                break;
            }
            case 83: {
                this.statusKind = kind;
                this.statusText = packet.readString();
                // The text is stored for every status, but only status 1 also shows it on the
                // ticker.
                if (kind == 1) {
                    MessageTicker.getInstance().addLine(this.statusText);
                }
                this.hasStatusText = true;
                break;
            }
            case 85: {
                final String itemTitle = packet.readString();
                final byte tab = packet.readByte();
                final int slotData = packet.readInt();
                final String colorTag = packet.readString();
                final byte flag = packet.readByte();
                final StringBuffer sb2 = new StringBuffer();
                sb2.append(RichText.colorTag(16776960, colorTag));
                // Flag 1 appends a second colour-tagged label after the first. Both labels travel
                // as the dialog's text argument.
                if (flag == 1) {
                    sb2.append(RichText.colorTag(65535, UiMessages.heroModelLabel));
                }
                final NoticeBar bar2 = NoticeBar.getInstance();
                final Dialog dialog2 = Dialog.createPromptWithText((byte)7, itemTitle, tab, slotData, sb2.toString());
                bar2.enqueue(dialog2);
                break;
            }
            case 87: {
                // A string follows only when the status is positive; for status 0 or a negative
                // status nothing is read.
                if (kind > 0) {
                    final String text = packet.readString();
                    MessageTicker.getInstance().addLine(text);
                    break;
                }
                break;
            }
            case 89: {
                final String text = packet.readString();
                final MessageTicker ticker = MessageTicker.getInstance();
                ticker.addLine(text);
                break;
            }
            case 97: {
                this.targetId = packet.readInt();
                this.targetName = packet.readString();
                // Status 1 sets `typeF` to 1 and uses the received name as the description. Any
                // other status sets `typeF` to 0 and the description to `UiMessages.letterO`. Each
                // assignment looks the entry up again by the same id.
                if (kind == 1) {
                    TitleManager.getInstance().findById(this.targetId).typeF = 1;
                    TitleManager.getInstance().findById(this.targetId).description = this.targetName;
                    break;
                }
                TitleManager.getInstance().findById(this.targetId).typeF = 0;
                TitleManager.getInstance().findById(this.targetId).description = UiMessages.letterO;
                break;
            }
            case 99: {
                // This is the same header status held in `kind`; status 0 also switches
                // `TitleManager.defaultMode` to 8.
                this.nameKind = packet.getStatus();
                if (this.nameKind == 0) {
                    TitleManager.defaultMode = 8;
                }
                this.nameText = packet.readString();
                this.hasName = true;
                break;
            }
            case 101: {
                // The mode is set to 8 for every sub 101 reply, before the text is read.
                TitleManager.defaultMode = 8;
                final MessageTicker ticker = MessageTicker.getInstance();
                final String text = packet.readString();
                ticker.addLine(text);
                break;
            }
            case 103: {
                // Status 0 carries a level byte and status 1 carries ticker text. Other statuses
                // read nothing and change nothing.
                switch (kind) {
                    case 0: {
                        this.level = packet.readByte();
                        this.hasLevel = true;
                        break;
                    }
                    case 1: {
                        final MessageTicker ticker = MessageTicker.getInstance();
                        final String text = packet.readString();
                        ticker.addLine(text);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    public final void answerJoinRequest(final byte mode) {
        final Packet pkt = new Packet();
        // 2372 is 9*256+68, which is sub 68 on this channel. The chosen `mode` travels in the
        // status byte and there is no body.
        pkt.setCommand(2372);
        pkt.setStatus(mode);
        this.send(pkt);
    }
}
