/*
 * Decodes trade and team-edit replies on channel 11. Some replies show text on the ticker or queue
 * an item dialog. Two replies, when their status is 0, configure the static fields of
 * `TeamEditScreen2` and push a new instance onto `BattleState`. The remaining replies store values
 * in public fields and then set the matching flag. All flags start false, and none are reset in
 * this class.
 */
package unnamed;

public final class TradePacket extends Connection2
{
    public boolean hasFlag;
    public byte flagKind;
    public String flagText;
    public boolean hasList;
    public int listId;
    public byte listCount;
    public InventoryItem[] listItems;
    public boolean hasReady;
    public boolean hasStart;
    public boolean hasEnd;
    public byte endKind;
    public boolean hasCancel;
    public byte cancelKind;
    public String cancelText;
    
    public TradePacket(final int connId) {
        super(11);
        this.hasFlag = false;
        this.hasList = false;
        this.hasReady = false;
        this.hasStart = false;
        this.hasEnd = false;
        this.hasCancel = false;
    }
    
    @Override
    public final void decode(final Packet packet) {
        final byte kind = packet.getStatus();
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
                final NoticeBar bar = NoticeBar.getInstance();
                // This call uses dialog type 1 and passes no extra text.
                final Dialog dialog = Dialog.createItemDialog((byte)1, itemType, title, slot1, slot2, slot4, slot3, slotData, null);
                bar.enqueue(dialog);
                break;
            }
            case 5: {
                final String title = packet.readString();
                // With status 0, the dialog effect of type 3/1 is looked up. If it exists, it is
                // removed and its title, style and extras configure the edit screen, and if it is
                // absent nothing happens. Any non-zero status only shows the title on the ticker.
                if (kind == 0) {
                    final EffectManager effects = EffectManager.getInstance();
                    final Dialog panel = effects.findTypedEffect((byte)3, (byte)1);
                    if (panel != null) {
                        EffectManager.getInstance().removeEffect(panel);
                        TeamEditScreen2.setTitle(panel.getTitle());
                        TeamEditScreen2.bgBank = panel.style;
                        TeamEditScreen2.setBgFrame(panel.getExtra1());
                        TeamEditScreen2.setBgSet(panel.getExtra2());
                        AudioManager.getInstance().setState((byte)2);
                        final BattleState state = BattleState.getInstance();
                        final TeamEditScreen2 screen = new TeamEditScreen2();
                        state.pushScreen(screen);
                        break;
                    }
                    break;
                }
                else {
                    final MessageTicker ticker2 = MessageTicker.getInstance();
                    ticker2.addLine(title);
                    break;
                }
            }
            case 7: {
                final StringBuffer msg = new StringBuffer();
                // The first int and the second slot byte are read only to advance past them.
                packet.readInt();
                final String title2 = packet.readString();
                final byte slotA = packet.readByte();
                packet.readByte();
                final byte slotC = packet.readByte();
                final byte slotD = packet.readByte();
                // The type 2/1 effect is removed for every status, before the status is checked.
                EffectManager.getInstance().removeTypedEffect((byte)2, (byte)1);
                if (kind == 0) {
                    TeamEditScreen2.setTitle(title2);
                    TeamEditScreen2.bgBank = slotA;
                    TeamEditScreen2.setBgFrame(slotC);
                    TeamEditScreen2.setBgSet(slotD);
                    // This path also sets the audio mode to 0; the sub 5 path sets only the state.
                    AudioManager.getInstance().setMode((byte) 0);
                    AudioManager.getInstance().setState((byte)2);
                    final BattleState state2 = BattleState.getInstance();
                    final TeamEditScreen2 screen2 = new TeamEditScreen2();
                    state2.pushScreen(screen2);
                    break;
                }
                // Status 1 appends the decline suffix after the name. Any other non-zero status
                // adds an empty line.
                if (kind == 1) {
                    msg.append(title2);
                    msg.append(UiMessages.declinedTradeSuffix);
                }
                MessageTicker.getInstance().addLine(msg.toString());
                break;
            }
            case 9: {
                this.flagText = packet.readString();
                this.flagKind = kind;
                this.hasFlag = true;
                break;
            }
            case 17: {
                this.listId = packet.readInt();
                // The count is a signed byte, and that many items follow the list id.
                final byte count = packet.readByte();
                this.listCount = count;
                this.listItems = new InventoryItem[count];
                for (int i = 0; i < count; ++i) {
                    this.listItems[i] = InventoryItem.parse(packet);
                }
                this.hasList = true;
                break;
            }
            case 19: {
                this.hasReady = true;
                break;
            }
            case 21: {
                this.hasStart = true;
                break;
            }
            case 23: {
                this.endKind = kind;
                // Text follows only for a positive status and is stored in `cancelText`; for
                // status 0 only `endKind` changes.
                if (kind > 0) {
                    this.cancelText = packet.readString();
                }
                this.hasEnd = true;
                break;
            }
            case 25: {
                // Sub 25 is accepted but reads nothing from the body.
                break;
            }
            case 33: {
                // Only the status is kept for sub 33; `cancelText` is filled by sub 23, not here.
                this.cancelKind = kind;
                this.hasCancel = true;
                break;
            }
        }
    }
}
