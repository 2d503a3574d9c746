/*
 * Decodes replies by command and pushes their effects into public fields or into the partner scene
 * that the Battlefield singleton holds. The packet's status byte acts as a per-command mode. Some
 * cases only store values and raise a matching has- flag for later polling. Others create or
 * update the partner BattleScene, its Hero, bag, world frame and animator. The send methods build
 * outgoing packets for the inherited send, and the private ready, loaded and flagged flags stay
 * set until the matching clear method runs.
 */
package unnamed;

public final class ActionPacket extends Connection2 {

	public ActionPacket(int index) {
		super(15);
	}

	@Override
	public final void decode(Packet stream) {
		byte mode = stream.getStatus();
		// Masking with 255 reads the command as an unsigned byte, so a command stored as a
		// negative byte still matches its case label.
		switch (stream.getCommand() & 255) {
			case 21 :
				modeA = mode;
				// The body carries an int only when the mode is 0.
				if (modeA == 0) {
					stream.readInt(); // value is read and discarded
				}
				loaded = true;
				break;

			case 1 :
				stateA = mode;
				if (mode == 0) {
					// getMain is called before loadMainTable, the same order case 69 uses with
					// getSub, and the table is parsed only on mode 0.
					DataTable.getMain();
					DataTable.loadMainTable(stream);
				}
				ready = true;
				break;

			case 69 :
				if (mode == 0) {
					DataTable.getSub();
					DataTable.loadSubTable(stream);
				}
				hasFlag2 = true;
				break;

			case 33 :
				BattleScene bs;
				// A missing partner scene is created, registered and given a fresh Hero first, so
				// the bag below is always reached through a scene.
				if ((bs = Battlefield.getInstance().getPartner()) == null) {
					bs = new BattleScene();
					Battlefield.getInstance().setPartner(bs);
					bs.setHero(new Hero());
					if (bs.isVisible()) {
						bs.getEffects2().triggerPending();
						bs.getHero().computeStats();
					}
				}

				stream.readByte(); // value is read and discarded

				byte itemCount = stream.readByte();
				InventoryItem[] items = new InventoryItem[itemCount];
				for (int i = 0; i < itemCount; ++i) {
					items[i] = InventoryItem.parse(stream);
					// Items are added to the bag as they are parsed, so a failure partway through
					// leaves the earlier items in the bag.
					bs.getHero().getBag().addItem(items[i]);
				}

				break;

			case 73 :
				nameType = stream.getStatus();
				// A nameType of 0 swaps in a new BattleScene through replacePartner. The name
				// string is read for every nameType.
				if (nameType == 0) {
					BattleScene bs2 = new BattleScene();
					Battlefield.getInstance().replacePartner(bs2);
				}

				nameText = stream.readString();
				flagged = true;
				break;

			case 57 :
				flagType = mode;
				hasFlag = true;
				break;

			case 39 :
				levelD = mode;
				hasLevelD = true;
				break;

			case 37 :
				levelC = mode;
				hasLevelC = true;
				break;

			case 23 :
				int first = stream.readInt();
				int second = stream.readInt();
				BattleScene ba = Battlefield.getInstance().getPartner();
				ba.getHero().exp = first;
				ba.getHero().expCap = second;
				break;

			case 81 :
				entryType = mode;
				// Mode 0 carries a monster record followed by a skill record, a positive mode
				// carries only a name string, and a negative mode carries no body; hasEntry is
				// raised in all three.
				if (entryType == 0) {
					entryInfo = MonsterInfo2.read(stream);
					entryExtra = SkillInfo.read(stream);
				} else if (entryType > 0) {
					entryName = stream.readString();
				}

				hasEntry = true;
				break;

			case 41 :
				levelE = mode;
				hasLevelE = true;
				break;

			case 49 :
				// Kind 0 replaces bag entries with full item records looked up by id; kind 1
				// carries id and amount pairs that lower an item's slot value.
				byte kind = stream.readByte();
				byte count = stream.readByte();
				if (kind == 0) {
					if (count > 0) {
						BattleScene ba2 = Battlefield.getInstance().getPartner();
						InventoryItem[] items2 = new InventoryItem[count];
						for (int i = 0; i < count; ++i) {
							items2[i] = InventoryItem.parse(stream);
							short id = items2[i].getId();
							ba2.getHero().getBag().replaceById(id, items2[i]);
						}
					}
				} else if (kind == 1 && count > 0) {
					BattleScene ba2 = Battlefield.getInstance().getPartner();
					short[] rawIds = new short[count];
					byte[] values = new byte[count];
					for (int q = 0; q < count; ++q) {
						rawIds[q] = stream.readShort();
						values[q] = stream.readByte();
						short id = rawIds[q];
						InventoryItem item = ba2.getHero().getBag().findById(id);
						// Example: a slot of 5 minus 2 leaves 3 and the item stays, while a slot
						// of 2 minus 2 gives 0 and the item is removed by id.
						short rem = (short) (item.getSlot() - values[q]);
						if (rem > 0) {
							item.setSlot((int) rem);
						} else {
							ba2.getHero().getBag().removeById(id);
						}
					}
				}

				break;

			case 35 :
				levelA = mode;
				if (levelA == 0) {
					levelB = stream.readByte();
				}

				hasLevelA = true;
				break;

			case 5 :
				BattleScene bs3;
				if ((bs3 = Battlefield.getInstance().getPartner()) == null) {
					bs3 = new BattleScene();
					Battlefield.getInstance().setPartner(bs3);
				}

				// The hero is parsed into a new object, which is later either installed as the
				// scene's hero or copied into the existing one.
				Hero hero = Hero.loadHero(stream);
				if (hero.elementType == 0) {
					if (hero.getGrade() == 1) {
						bs3.setReady(true);
					} else {
						bs3.setReady(false);
					}

					// lastId holds the level stored by the previous case-5 packet, so max HP and
					// MP are passed to addPrimary and addSecondary only when the level changes.
					if (lastId != hero.level) {
						bs3.addPrimary(hero.getMaxHp());
						bs3.addSecondary(hero.getMaxMp());
					}
				} else {
					bs3.setReady(false);
				}

				// The frame needs the new hero's level and the scene's kind, so the hero must be
				// read first.
				SpriteFrame2 frame = SpriteFrame2.parseWithSlot(stream, hero.level, bs3.getKind());
				// Totals A and C are seeded from max HP and MP only for elementType 0 with a zero
				// totalA, while totals B and D are overwritten every time.
				if (hero.elementType == 0 && frame.getTotalA() == 0) {
					frame.setTotalA(hero.getMaxHp());
					frame.setTotalC(hero.getMaxMp());
				}

				frame.setTotalB(hero.getMaxHp());
				frame.setTotalD(hero.getMaxMp());
				bs3.setWorld(frame);
				Hero current = bs3.getHero();
				hero.computeStats();
				if (current == null) {
					bs3.setHero(hero);
					lastId = hero.level;
				} else {
					current.copyFrom(hero);
					lastId = current.level;
				}

				// elementType 1 resets the scene, clears the target with -1 and forces ready to
				// false, which overrides the grade check above.
				if (hero.elementType == 1) {
					bs3.reset();
					bs3.setTargetId((short) -1);
					bs3.getHero().elementType = 1;
					bs3.setReady(false);
				}

				if (bs3.isVisible()) {
					bs3.getEffects2().triggerPending();
					bs3.getHero().computeStats();
				}
				break;

			case 19 :
				// Only mode 0 carries a body. A hero whose elementType was 0 is switched to 1
				// after the same reset and -1 target used in case 5.
				if (mode == 0) {
					byte wt = stream.readByte();
					BattleScene bs4 = Battlefield.getInstance().getPartner();
					bs4.getHero().weaponType = wt;
					if (bs4.getHero().elementType == 0) {
						bs4.reset();
						bs4.setTargetId((short) -1);
						bs4.getHero().elementType = 1;
					}
				}

				break;

			case 55 :
				byte wt2 = stream.readByte();
				BattleScene bs5 = Battlefield.getInstance().getPartner();
				bs5.getHero().weaponType = wt2;
				break;

			case 67 :
				BattleScene bs6 = Battlefield.getInstance().getPartner();
				bs6.resetHold();
				break;

			case 17 :
				modeB = mode;
				if (modeB == 0) {
					Battlefield.getInstance().getPartner().setReady(false);
				}

				hasModeB = true;
				break;

			case 65 :
				break;

			case 3 :
				stateB = mode;
				hasStateB = true;
				break;

			case 83 :
				short msVal = stream.readShort();
				BattleScene bs7 = Battlefield.getInstance().getPartner();
				// Without a partner scene the short is still consumed but is not stored.
				if (bs7 != null) {
					Hero h = bs7.getHero();
					h.amount = msVal;
				}

				break;

			case 25 :
				stream.readString();
				break;

			case 7 :
				bs = Battlefield.getInstance().getPartner();
				if (bs == null) {
					bs = new BattleScene();
					Battlefield.getInstance().setPartner(bs);
					bs.setHero(new Hero());
					if (bs.isVisible()) {
						bs.getEffects2().triggerPending();
						bs.getHero().computeStats();
					}
				}

				Equipment eq = Equipment.fromStream(stream);
				// hasSpecialItem only adds a getTemplateA call; the equipment is set on the hero
				// either way.
				if (eq.hasSpecialItem()) {
					SkillManager.getTemplateA();
				}

				bs.getHero().setEquipment(eq);
				break;

			case 9 :
				byte monsters = stream.readByte();
				Actor2 anim = Battlefield.getInstance().getPartner();
				// The monster count sizes the array, and the parsed records go to the partner's
				// animator in a single setItems call.
				MonsterInfo2[] monInfo = new MonsterInfo2[monsters];
				for (int r = 0; r < monsters; ++r) {
					monInfo[r] = MonsterInfo2.read(stream);
				}

				anim.getAnimator().setItems(monInfo);
				break;

			case 71 :
				textType = stream.getStatus();
				textValue = stream.readString();
				hasText = true;
				break;

			case 53 :
				break;
		}
	}

	public byte modeA;

	public byte modeB;
	public boolean hasModeB;

	public byte stateA;

	public byte stateB;
	public boolean hasStateB;

	public byte levelA;
	public boolean hasLevelA;
	public byte levelB;

	public byte levelC;
	public boolean hasLevelC;

	public byte levelD;
	public boolean hasLevelD;

	public byte levelE;
	public boolean hasLevelE;

	public boolean hasFlag;
	public byte flagType;

	public boolean hasFlag2;

	public byte nameType;
	public String nameText;

	public byte textType;
	public String textValue;
	public boolean hasText;

	public byte entryType;
	public MonsterInfo2 entryInfo;
	public SkillInfo entryExtra;
	public String entryName;

	public boolean hasEntry;

	/**
	 * Set by replies 1, 21 and 73 respectively, and cleared only by clearReady, clearLoaded and
	 * clearFlagged.
	 */
	private boolean ready = false;
	private boolean loaded = false;
	private boolean flagged;
	/**
	 * Level recorded by the last case-5 packet. It starts at 0, so a first hero at level 0 skips
	 * the primary and secondary additions.
	 */
	private int lastId;

	/**
	 * Sends the given command with a two-byte body.
	 */
	private void sendSet(short slot, byte first, byte second) {
		Packet stream = new Packet();
		// The slot argument becomes the command number, so sendReset, sendLock and sendUnlock send
		// commands 0, 16 and 20.
		stream.setCommand((int) slot);
		stream.setBody(new byte[] { first, second });
		send(stream);
	}

	public final void clearReady(boolean mode) {
		ready = false;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void sendReset(byte first, byte second) {
		sendSet((short) 0, first, second);
	}

	public final void sendLock(byte first, byte second) {
		sendSet((short) 16, first, second);
	}

	public final void sendUnlock(byte first, byte second) {
		sendSet((short) 20, first, second);
	}

	public final void clearLoaded(boolean mode) {
		loaded = false;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Sends command 0x44 with an int zero.
	 */
	public final void sendStatus() {
		Packet stream = new Packet();
		stream.setCommand(68);
		stream.writeInt(0);
		send(stream);
	}

	/**
	 * Sends command 0x02 (hire; the reply 0x03 sets stateB).
	 */
	public final void sendRent(byte first, byte second, short id, byte tier) {
		Packet stream = new Packet();
		stream.setCommand(2);
		stream.writeByte(first);
		stream.writeByte(second);
		stream.writeShort(id);
		stream.writeByte(tier);
		send(stream);
	}

	/**
	 * Sends command 0x46 with no body (the reply 0x47 sets textValue).
	 */
	public final void sendConfirmDelegate() {
		Packet stream = new Packet();
		stream.setCommand(70);
		send(stream);
	}

	/**
	 * Sends command 0x48 with one byte (the reply 0x49 sets nameText and flagged).
	 */
	public final void sendConfirmRecall(byte value) {
		Packet stream = new Packet();
		stream.setCommand(72);
		stream.writeByte(value);
		send(stream);
	}

	public final void clearFlagged(boolean mode) {
		flagged = false;
	}

	public final boolean isFlagged() {
		return flagged;
	}
}
