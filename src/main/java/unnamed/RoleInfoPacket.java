/*
 * Handles replies and requests about the player's character. Each reply, picked by the command's
 * low byte, either stores parsed data in public fields and raises a matching flag for screens that
 * poll, or writes straight into the shared battlefield player, its partner, the title manager or
 * the battle state. Case 1 loads the unit and a SpriteFrame2 derived from it and installs both on
 * the player scene, which must already exist. Outgoing methods build small packets with fixed
 * command codes, and the item-tree reader recurses into nested groups.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class RoleInfoPacket extends Connection2 {
	public boolean loaded;
	private Unit roleData;
	private SpriteFrame2 sceneData;
	public boolean hasStateFlag;
	public byte stateType;
	public boolean hasBuffFlag;
	public byte entryType;
	public MapObject battleInfo;
	public boolean hasBattle;
	public TreeView itemList;
	public boolean hasTitle;
	public byte titleType;
	public String titleName;
	public String titleDesc;
	public boolean hasRank;
	public byte rankCount;
	private byte[] rankIds;
	public String[] rankNames;
	public String[] rankDescs;
	private byte[] rankTypes;
	public byte friendCount;
	private byte[] friendIds;
	public String[] friendNames;
	public String[] friendTitles;
	public byte[] friendStates;
	public boolean hasSkill;
	public String skillName;
	public boolean hasEquip;
	public byte equipCount;
	private byte equipType;
	public short equipLevel;
	public int equipHp;
	public int equipMp;
	public short equipAtk;
	public short equipDef;
	public int equipExtra;
	public String equipText;
	public int equipCode;
	public ObjectDef[] equipItems;
	public boolean startRequested;
	public String statusText;
	public String errorText;
	public boolean hasLevelUp;
	public int levelUpExp;
	public int levelUpResult;
	public byte mailType;
	public String mailTitle;
	public boolean hasMail;
	public byte taskType;
	public boolean hasTask;
	public short taskPoints;
	public int taskExp;
	public short taskGold;
	public byte shopCount;
	public int[] shopIds;
	public String[] shopNames;
	public byte[] shopTypes;
	public byte[] shopLevels;
	public int[] shopPrices;
	public boolean hasShop;
	private byte taskIndex;
	private byte taskCount;
	private ItemData taskInfo;
	public boolean resultReady;
	public byte resultCode;
	public String resultMessage;

	public RoleInfoPacket(int command) {
		super(2);
		this.loaded = false;
		this.roleData = null;
		this.sceneData = null;
		this.hasStateFlag = false;
		this.hasBuffFlag = false;
		this.hasBattle = false;
		this.hasTitle = false;
	}

	public final void decode(Packet packet) {
		byte flag = packet.getStatus();
		int type;
		switch (type = packet.getCommand() & 255) {
			case 1: {
				// The existing player scene supplies the kind and the current totals, so it has to
				// be fetched before its data is replaced.
				BattleScene2 scene = Battlefield.getInstance().getPlayer();
				this.roleData = Unit.load(packet);
				// The frame is parsed with the level of the unit just loaded, so the unit data
				// must come first in the stream.
				this.sceneData = SpriteFrame2.parseWithSlot(packet,
						this.roleData.level, scene.getKind());
				// Totals A and C carry over from the current sprite, while B and D come from the
				// new unit's maximum HP and MP.
				this.sceneData.setTotalA(scene.getSprite().getTotalA());
				this.sceneData.setTotalC(scene.getSprite().getTotalC());
				this.sceneData.setTotalB(this.roleData.getMaxHp());
				this.sceneData.setSizeB(this.roleData.baseHp);
				this.sceneData.setTotalD(this.roleData.getMaxMp());
				this.sceneData.setSizeC(this.roleData.rank);
				scene.setSceneData(this.roleData);
				// The same frame becomes the global primary frame and also the scene's viewport.
				SpriteFrame2.primary = this.sceneData;
				scene.setViewport(this.sceneData);
				scene.clampCounters();
				scene.getEffects2().triggerPending();
				this.loaded = true;
				return;
			}
			case 3:
				this.stateType = flag;
				this.hasStateFlag = true;
				return;
			// This reply carries no payload to read.
			case 5:
				return;
			case 7:
				this.entryType = flag;
				// Only status 0 carries battle info, read in a fixed order: entry, four ints, a
				// kind byte, four shorts, equipment, then label.
				if (flag == 0) {
					this.battleInfo = new MapObject();
					MapObject info = this.battleInfo;
					Packet reader = packet;
					MapObject info2 = info;
					info.entry = new ShopEntry();
					info2.entry.read(reader);
					info2.x = reader.readInt();
					info2.y = reader.readInt();
					info2.width = reader.readInt();
					info2.height = reader.readInt();
					info2.kind = reader.readByte();
					info2.offsetX = reader.readShort();
					info2.offsetY = reader.readShort();
					info2.sizeX = reader.readShort();
					info2.sizeY = reader.readShort();
					info2.equipment = new Equipment();
					// Equipment slots are cleared before reading, so no slot from a default state
					// survives.
					info2.equipment.clearSlots();
					info2.equipment.readFrom(reader);
					info2.label = reader.readString();
				}
				this.hasBuffFlag = true;
				return;
			case 21: {
				// Both exp values are always read, even with no partner, so the stream position
				// stays correct.
				int exp = packet.readInt();
				int partnerExp = packet.readInt();
				Unit hero;
				(hero = Battlefield.getInstance().getPlayer().createInfo()).exp = exp;
				BattleScene partner;
				// Partner exp is applied only when a partner exists; the two branches end the same
				// way.
				if ((partner = Battlefield.getInstance().getPartner()) != null) {
					Battlefield.getInstance().getPartner().getHero().exp = partnerExp;
					return;
				}
				break;
			}
			case 23:
				MenuScreen.loadSettings(packet);
				return;
			case 25: {
				int level = packet.readInt();
				TitleInfo titleInfo;
				// The title order changes only if a current title exists, but the level is read
				// regardless.
				if ((titleInfo = TitleManager.getInstance().findCurrent()) != null) {
					titleInfo.order = level;
				}
				short hit = packet.readShort();
				short avoid = packet.readShort();
				BattleScene2 scene;
				// The old level is captured before the overwrite. A change such as 9 to 10 starts
				// the upgrade animation after the stats refresh.
				int oldLevel = (scene = Battlefield.getInstance().getPlayer())
						.createInfo().level;
				scene.createInfo().level = level;
				scene.createInfo().hit = hit;
				scene.createInfo().evasion = avoid;
				scene.refreshStats();
				if (oldLevel != level) {
					scene.startUpgradeAnim();
					return;
				}
				break;
			}
			case 33:
				// Top-level nodes go under itemList, and group nodes pull in their children
				// recursively.
				this.readItems(packet, this.itemList, null);
				this.hasBattle = true;
				return;
			case 35:
				this.titleType = flag;
				// Name and description are read only on status 0.
				if (flag == 0) {
					this.titleName = packet.readString();
					this.titleDesc = packet.readString();
				}
				this.hasTitle = true;
				return;
			case 37:
				this.taskType = flag;
				// Only status 0 with a task index of 0 carries the monster table. Counts and
				// monsters are parallel arrays stored on the player info.
				if (flag == 0) {
					BattleScene2 scene = Battlefield.getInstance().getPlayer();
					this.taskIndex = packet.readByte();
					if (this.taskIndex == 0) {
						this.taskCount = packet.readByte();
						byte[] counts = new byte[this.taskCount];
						MonsterInfo2[] monsters = new MonsterInfo2[this.taskCount];
						for (int index = 0; index < this.taskCount; index++) {
							counts[index] = packet.readByte();
							monsters[index] = MonsterInfo2.read(packet);
						}
						scene.createInfo().flags = counts;
						scene.createInfo().states = monsters;
					}
				}
				this.hasTask = true;
				return;
			case 39: {
				BattleScene2 scene;
				(scene = Battlefield.getInstance().getPlayer()).createInfo()
						.clearAbilities();
				byte abilityCount;
				if ((abilityCount = packet.readByte()) > 0) {
					int hit = 0;
					int evade = 0;
					for (int idx = 0; idx < abilityCount; idx++) {
						byte abilityId = packet.readByte();
						short abilityValue = packet.readShort();
						scene.createInfo().setAbility(abilityId, abilityValue);
					}
					return;
				}
				break;
			}
			case 41:
				// The rank table and then the friend table are read back to back, each as four
				// parallel arrays sized by its own count byte.
				this.rankCount = packet.readByte();
				this.rankIds = new byte[this.rankCount];
				this.rankNames = new String[this.rankCount];
				this.rankDescs = new String[this.rankCount];
				this.rankTypes = new byte[this.rankCount];
				for (int index = 0; index < this.rankCount; index++) {
					this.rankIds[index] = packet.readByte();
					this.rankNames[index] = packet.readString();
					this.rankDescs[index] = packet.readString();
					this.rankTypes[index] = packet.readByte();
				}
				this.friendCount = packet.readByte();
				this.friendIds = new byte[this.friendCount];
				this.friendNames = new String[this.friendCount];
				this.friendTitles = new String[this.friendCount];
				this.friendStates = new byte[this.friendCount];
				for (int index = 0; index < this.friendCount; index++) {
					this.friendIds[index] = packet.readByte();
					this.friendNames[index] = packet.readString();
					this.friendTitles[index] = packet.readString();
					this.friendStates[index] = packet.readByte();
				}
				this.hasRank = true;
				return;
			case 49: {
				byte grade = packet.readByte();
				String itemName = packet.readString();
				String[] extras = new String[2];
				// Exactly two extra strings always follow the item name.
				for (int index = 0; index < 2; index++) {
					extras[index] = packet.readString();
				}
				String desc = packet.readString();
				String effect = packet.readString();
				String level = packet.readString();
				String value = packet.readString();
				// The parsed item data is kept for getItemData before the game loop action and the
				// audio state change run.
				this.taskInfo = new ItemData(grade, itemName, extras, desc,
						effect, level, value);
				GameLoop.handleAction((byte) 1, (byte) 0);
				AudioManager.getInstance().setState((byte) 2, (byte) 0);
				return;
			}
			case 52:
				// The type decides which stat follows the level: 0 an int HP, 1 an int MP, 2 a
				// short attack, 3 a short defence, 4 a dropped string plus an int, 5 a string plus
				// an int.
				this.equipType = packet.readByte();
				this.equipCount = packet.readByte();
				// A count of zero or less skips the items, the level and the stat entirely,
				// leaving the old values.
				if (this.equipCount > 0) {
					this.equipItems = new ObjectDef[this.equipCount];
					for (int index = 0; index < this.equipCount; index++) {
						this.equipItems[index] = new ObjectDef(this.equipType,
								packet);
					}
					this.equipLevel = packet.readShort();
					if (this.equipType == 0) {
						this.equipHp = packet.readInt();
					} else if (this.equipType == 1) {
						this.equipMp = packet.readInt();
					} else if (this.equipType == 2) {
						this.equipAtk = packet.readShort();
					} else if (this.equipType == 3) {
						this.equipDef = packet.readShort();
					} else if (this.equipType == 4) {
						packet.readString();
						this.equipExtra = packet.readInt();
					} else if (this.equipType == 5) {
						this.equipText = packet.readString();
						this.equipCode = packet.readInt();
					}
				}
				this.hasEquip = true;
				return;
			case 54:
				this.skillName = packet.readString();
				this.hasSkill = true;
				return;
			case 56:
				this.statusText = packet.readString();
				this.errorText = packet.readString();
				this.startRequested = true;
				return;
			case 58:
				this.resultCode = flag;
				this.resultMessage = packet.readString();
				this.resultReady = true;
				return;
			case 64:
				this.mailType = flag;
				this.mailTitle = packet.readString();
				this.hasMail = true;
				return;
			case 65:
				this.levelUpExp = packet.readInt();
				this.hasLevelUp = true;
				return;
			case 67:
				this.levelUpResult = packet.readInt();
				// A result of 0 resumes play: stats refresh, the scene unpauses, the battle timers
				// reset and the countdown scene is told to leave. Any other value is only stored.
				if (this.levelUpResult == 0) {
					BattleScene2 scene;
					(scene = Battlefield.getInstance().getPlayer()).refreshStats();
					scene.setPaused(false);
					BattleState.getInstance().elapsedTicks = 0;
					BattleState.getInstance().timerA = 0;
					BattleState.getInstance().timerLimit = 0;
					BattleState.getInstance().finished = false;
					CountdownScene.leaving = true;
					return;
				}
				break;
			case 69:
				this.taskPoints = packet.readShort();
				this.taskExp = packet.readInt();
				this.taskGold = packet.readShort();
				this.shopCount = packet.readByte();
				// Index i across the five shop arrays describes one entry of int id, name, type
				// byte, level byte and int price.
				this.shopIds = new int[this.shopCount];
				this.shopNames = new String[this.shopCount];
				this.shopTypes = new byte[this.shopCount];
				this.shopLevels = new byte[this.shopCount];
				this.shopPrices = new int[this.shopCount];
				for (int index = 0; index < this.shopCount; index++) {
					this.shopIds[index] = packet.readInt();
					this.shopNames[index] = packet.readString();
					this.shopTypes[index] = packet.readByte();
					this.shopLevels[index] = packet.readByte();
					this.shopPrices[index] = packet.readInt();
				}
				this.hasShop = true;
				break;
		}
	}

	public final void sendSkillRequest(byte skillId, byte level) {
		Packet packet;
		(packet = new Packet()).setCommand(53);
		// The body is the skill id byte then the level byte, sent as command 53.
		packet.writeByte(skillId);
		packet.writeByte(level);
		this.send(packet);
	}

	public final void sendInfoRequest() {
		Packet packet;
		(packet = new Packet()).setCommand(40);
		this.send(packet);
	}

	/**
	 * Each node is an int id, a name and a type byte. Type 1 is a group followed by its own count
	 * and children, read depth-first. Nodes go to tree when it is given, otherwise to parent, so a
	 * count of 1 with a type-1 item holding two type-0 items yields one group with two leaves.
	 */
	private void readItems(Packet packet, TreeView tree, TreeNode parent) {
		byte count = packet.readByte();
		for (int index = 0; index < count; index++) {
			int itemId = packet.readInt();
			String itemName = packet.readString();
			byte itemType = packet.readByte();
			TreeNode node = new TreeNode(itemName, false, itemId, itemType);
			if (tree != null) {
				tree.addChild(node);
			} else if (parent != null) {
				parent.addChild(node);
			}
			if (itemType == 1) {
				this.readItems(packet, null, node);
			}
		}
	}

	public final void sendEquipRequest(byte mode, byte count, byte[] rmsIds,
			short[] values) {
		Packet packet;
		(packet = new Packet()).setStatus(mode);
		packet.setCommand(36);
		// Only mode 0 carries a body: a count byte, then an id byte and a short per entry. Both
		// arrays must hold at least count elements.
		if (mode == 0) {
			int payloadSize = 1;
			if (rmsIds != null) {
				payloadSize += rmsIds.length;
			}
			if (values != null) {
				// Each short takes two bytes. Two ids and two values give 1 + 2 + 4 = 7 bytes.
				payloadSize += values.length << 1;
			}
			packet.setBody(new byte[payloadSize]);
			packet.writeByte(count);
			for (int index = 0; index < count; index++) {
				packet.writeByte(rmsIds[index]);
				packet.writeShort(values[index]);
			}
		}
		this.send(packet);
	}

	public final void onIntroFinished() {
		Packet packet;
		(packet = new Packet()).setCommand(50);
		this.send(packet);
	}

	public final ItemData getItemData() {
		return this.taskInfo;
	}

	public final void setItemData(ItemData info) {
		// Drops the stored item data so the next case 49 reply supplies fresh data.
		this.taskInfo = null;
	}
}
