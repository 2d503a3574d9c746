/*
 * Decodes incoming packets for this handler. The branch is picked by the low byte of the command
 * code, and the packet's status byte often acts as a success flag. Most branches parse a payload
 * into a public field and then raise a matching boolean, so code that polls can tell that a reply
 * arrived. Other branches write straight into shared singletons, such as the item table's groups
 * or the current map's hotspots. Case 5 builds the slot list, case 35 refills it in place, and the
 * accessor methods read it.
 */
package unnamed;

import java.util.Vector;

public final class BagPacket extends Connection2 {
	public boolean hasResult;
	public QuestReward reward;
	public boolean hasSlots;
	private Vector items;
	public boolean hasExtra;
	public ChatOption extraInfo;
	public boolean hasGroup;
	public SkillEffect groupInfo;
	public boolean resultReady;
	public byte resultCode;
	public boolean hasLimit;
	public byte limitType;
	public RecordHeader limitInfo;
	public Packet reader;
	public boolean hasRule;
	public byte ruleType;
	public byte ruleCode;
	public ChatOption ruleInfo;
	public String ruleName;
	public boolean hasTitle;
	public String title;
	public byte resultKind;

	public BagPacket(int command) {
		super(7);
	}

	public final void decode(Packet packet) {
		byte flag = packet.getStatus();
		int type;
		// Only the low 8 bits select the branch, so command codes 0x0105 and 0x0005 both reach
		// case 5.
		switch (type = packet.getCommand() & 255) {
			case 1:
				if (flag == 0) {
					// The new ItemTable reads its data from the packet but is not stored in any
					// field.
					new ItemTable(packet);
				}
				return;
			case 3:
				if (flag == 0) {
					this.reward = new QuestReward(packet);
				}
				// The flag is raised even when the status is not 0, and then reward keeps whatever
				// it held before, possibly null.
				this.hasResult = true;
				return;
			case 5: {
				if (flag == 0) {
					// The count is a signed byte, so a value above 127 reads as negative and the
					// loop adds no items.
					byte count = packet.readByte();
					this.items = new Vector(5, 1);
					for (int index = 0; index < count; index++) {
						TextToken item = new TextToken(packet);
						this.items.addElement(item);
					}
				}
				// On a nonzero status the previous list, or null, stays in place while hasSlots
				// still becomes true.
				this.hasSlots = true;
				return;
			}
			case 7:
				if (flag == 0) {
					this.extraInfo = new ChatOption(packet);
				}
				this.hasExtra = true;
				return;
			case 9:
				// This branch reads its payload whatever the status byte is.
				this.groupInfo = new SkillEffect(packet);
				this.hasGroup = true;
				return;
			case 17:
				// The rule type comes from the status byte. 0 carries a code and a ChatOption, a
				// positive value carries a name, and a negative value carries nothing more.
				this.ruleType = packet.getStatus();
				if (this.ruleType == 0) {
					this.ruleCode = packet.readByte();
					this.ruleInfo = new ChatOption(packet);
				} else if (this.ruleType > 0) {
					this.ruleName = packet.readString();
				}
				this.hasRule = true;
				return;
			case 19:
				this.title = packet.readString();
				// The SkillEffect is read from the packet after the title but is not kept.
				new SkillEffect(packet);
				this.hasTitle = true;
				return;
			case 21:
				this.resultCode = flag;
				this.resultKind = packet.readByte();
				if (this.resultKind == 1) {
					byte extra;
					// Group 0 is emptied before each add, so it holds only the newest drop, while
					// other groups keep growing.
					if ((extra = packet.readByte()) == 0) {
						ItemTable.getInstance().findGroup(extra).clear();
					}
					ItemTable.getInstance().findGroup(extra).add(new MonsterDrop(packet, extra));
				}
				this.resultReady = true;
				return;
			case 23:
				this.limitType = flag;
				this.limitInfo = new RecordHeader(packet);
				this.hasLimit = true;
				return;
			case 25:
				// The whole packet is stored unparsed and no flag is raised.
				this.reader = packet;
				return;
			case 33: {
				Level level = GameMap.getInstance().getSprites();
				// Every hotspot is set to state 3 first, so any hotspot the reply does not list
				// ends up in state 3.
				for (int index = 0; index < level.getHotspotCount(); index++) {
					level.getHotspots()[index].setState((byte) 3);
				}
				byte count = packet.readByte();
				for (int index = 0; index < count; index++) {
					byte x = packet.readByte();
					byte y = packet.readByte();
					byte entryId = packet.readByte();
					NpcSprite sprite;
					// Coordinates that match no hotspot are skipped, but their three bytes have
					// already been read, so the stream stays aligned.
					if ((sprite = level.findHotspot(x, y)) != null) {
						sprite.setState(entryId);
					}
				}
				return;
			}
			case 35: {
				// This assumes items already exists, as built by a successful case 5 reply. Its
				// contents are replaced rather than appended to.
				this.items.removeAllElements();
				byte count = packet.readByte();
				for (int index = 0; index < count; index++) {
					TextToken token = new TextToken(packet);
					this.items.addElement(token);
				}
				return;
			}
			case 37: {
				byte count = packet.readByte();
				for (byte index = 0; index < count; index++) {
					byte slot;
					if ((slot = packet.readByte()) == 0) {
						ItemTable.getInstance().findGroup(slot).clear();
					}
					// Each record names its group in the slot byte, and a zero slot resets group 0
					// before the add, the same as in case 21.
					ItemTable.getInstance().findGroup(slot).add(new MonsterDrop(packet, slot));
				}
				break;
			}
		}
	}

	public final int getItemCount() {
		// This depends on a list from case 5 having been created.
		return this.items.size();
	}

	public final TextToken getItem(int index) {
		return (TextToken) this.items.elementAt(index);
	}

	public final TextToken findItemById(int id) {
		// A linear scan that returns the first token whose id matches, or null when none does.
		for (int idx = 0; idx < this.items.size(); idx++) {
			TextToken item;
			if ((item = this.getItem(idx)).id == id) {
				return item;
			}
		}
		return null;
	}
}
